/*
 * Runs a DocumentSyncTask once, from onCreate, for the content-provider authority given in the
 * arguments. The fragment is retained, so the task and its ContentProviderImporterCallback
 * listener outlive activity re-creation. While pendingCallback is set, each onAttach posts an
 * ImporterResult on eventBus, and clearTask drops the task and listener.
 */
package net.seldalio.scanner.tasks.fragments;

import android.app.Activity;
import android.os.Bundle;

import net.seldalio.scanner.tasks.DocumentSyncTask;
import net.seldalio.scanner.tasks.SyncParams;
import net.seldalio.scanner.ui.ActivityAwareFragment;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.util.TaskListener;

public class ContentProviderImporterFragment extends ActivityAwareFragment {
    private static final String TAG = Logs.tagFor(ContentProviderImporterFragment.class);
    private String authority;
    DocumentSyncTask importTask;
    boolean pendingCallback;
    private TaskListener<Integer, Void> progressListener;

    @Override
    public void onCreate(final Bundle args) {
        super.onCreate(args);
        // Retaining keeps onCreate from running again on rotation, so the sync starts only once
        // per fragment.
        setRetainInstance(true);

        this.authority = getArguments().getString("extra_from_contentprovider");
        this.pendingCallback = false;
        // The application context keeps the task from referring to an activity that this retained
        // fragment outlives.
        importTask = new DocumentSyncTask(getActivity().getApplicationContext());
        progressListener = new ContentProviderImporterCallback(this);
        importTask.addListener(progressListener);

        SyncParams params = new SyncParams();
        params.authority = authority;
        importTask.execute(new SyncParams[]{params});
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (pendingCallback) {
            eventBus.post(new ImporterResult(this));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // The task has delivered its result: drop it and its listener.
    static void clearTask(final ContentProviderImporterFragment fragment) {
        fragment.importTask = null;
        fragment.progressListener = null;
    }
}
