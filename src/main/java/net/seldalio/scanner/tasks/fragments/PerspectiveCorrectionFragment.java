/*
 * Runs a perspective correction of a bitmap in a retained fragment. onCreate reads the edit state
 * and target path from the arguments, builds SaveImageParams from the scan corners, the bitmap and
 * the path, and starts a SaveImageTask with a PerspectiveCorrectionCallback attached.
 */
package net.seldalio.scanner.tasks.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;

import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.util.TaskListener;
import net.seldalio.scanner.tasks.SaveImageParams;
import net.seldalio.scanner.tasks.SaveImageTask;
import net.seldalio.scanner.types.EditScanState;
import net.seldalio.scanner.ui.ActivityAwareFragment;

public class PerspectiveCorrectionFragment extends ActivityAwareFragment {
    /**
     * Held only in memory, not in the arguments, so it is not restored when the fragment is
     * re-created.
     */
    private final Bitmap bitmap;

    private EditScanState scanState;
    SaveImageTask task;
    private TaskListener<Integer, Bitmap> listener;

    boolean isRunning;
    boolean saved;
    private String targetPath;
    private static final String TAG = Logs.tagFor(PerspectiveCorrectionFragment.class);

    public PerspectiveCorrectionFragment(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // the fragment manager re-creates the fragment after the process was killed: without its bitmap the task fails,
    // and the activity reports it
    public PerspectiveCorrectionFragment() {
        this(null);
    }

    /**
     * The callback is kept in listener and registered on the given task.
     */
    private void attachListener(SaveImageTask targetTask) {
        listener = new PerspectiveCorrectionCallback(this);
        targetTask.addListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps the task and the in-memory bitmap across configuration changes.
        setRetainInstance(true);
        Bundle args = getArguments();
        // The arguments must carry "extra_edit_scan_state"; a missing state fails when its corners
        // are read below.
        scanState = args.getParcelable("extra_edit_scan_state");
        targetPath = args.getString("extra_target_path");
        isRunning = false;

        task = new SaveImageTask();
        attachListener(task);

        SaveImageParams params = new SaveImageParams();
        // The scan's corners go in as the quadrilateral, alongside the bitmap and the output path.
        params.quadrilateral = scanState.getCorners();
        params.bitmap = bitmap;
        params.outputPath = targetPath;

        if (task == null) {
            task = new SaveImageTask();
            attachListener(task);
        }
        task.execute(new SaveImageParams[]{params});
    }
}
