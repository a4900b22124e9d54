/*
 * Shows the processing dialog with the extracting_corners message, and is posted through the
 * handler by CornerProcessingTaskCallback.onStart. The dialog tag must match the one
 * DismissProcessingDialogTask looks up.
 */
package net.seldalio.scanner.ui.fragments;

import android.support.v4.app.FragmentActivity;

import net.seldalio.scanner.ui.fragments.dialogs.ProcessingDialogFragment;
import net.seldalio.scannerfree.R;

final class ShowProcessingDialogTask implements Runnable {

    final CornerProcessingTaskCallback callback;

    ShowProcessingDialogTask(CornerProcessingTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        FragmentActivity activity = callback.fragment.getActivity();
        ProcessingDialogFragment.newInstance(null, R.string.extracting_corners)
                .show(activity.getSupportFragmentManager(), "processing_corners_dialog");
    }
}
