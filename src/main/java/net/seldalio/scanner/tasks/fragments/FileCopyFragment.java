/*
 * Copies one file from the extra_source argument to the extra_destination argument with a
 * FileCopyTask started once in onCreate. The fragment is retained, and a CopyTaskCallback built on
 * it listens to the task. While pendingCallback is set, each onResume posts a CopyResult carrying
 * copyResult on eventBus, and clearTask drops the task and listener.
 */
package net.seldalio.scanner.tasks.fragments;

import android.os.Bundle;

import net.seldalio.scanner.tasks.FileCopyParams;
import net.seldalio.scanner.tasks.FileCopyTask;
import net.seldalio.scanner.ui.ScannerBaseFragment;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.util.TaskListener;

public class FileCopyFragment extends ScannerBaseFragment {
    private static final String TAG = Logs.tagFor(FileCopyFragment.class);
    protected Boolean copyResult;
    FileCopyTask copyTask;
    boolean pendingCallback;
    private TaskListener<Void, Boolean> progressListener;
    private String sourcePath;
    private String destinationPath;

    @Override
    public void onCreate(final Bundle args) {
        super.onCreate(args);
        setRetainInstance(true);

        this.sourcePath = getArguments().getString("extra_source");
        this.destinationPath = getArguments().getString("extra_destination");

        // Both extras are required: calling toString on a missing path throws before any copy
        // starts.
        Logs.debug(TAG, "Copying " + sourcePath.toString() + " to " + destinationPath.toString());

        this.pendingCallback = false;
        // The application context keeps the running task from referring to an activity that this
        // retained fragment outlives.
        copyTask = new FileCopyTask(getActivity().getApplicationContext());
        progressListener = new CopyTaskCallback(this);
        copyTask.addListener(progressListener);

        FileCopyParams params = new FileCopyParams();
        params.source = sourcePath;
        params.destination = destinationPath;

        copyTask.execute(new FileCopyParams[]{params});
    }

    // a result that came while the activity was away is posted again once its activity is resumed, and so registered
    @Override
    public void onResume() {
        super.onResume();
        if (pendingCallback) {
            eventBus.post(new CopyResult(this, copyResult));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // The task has delivered its result: drop it and its listener.
    static void clearTask(final FileCopyFragment fragment) {
        fragment.copyTask = null;
        fragment.progressListener = null;
    }
}
