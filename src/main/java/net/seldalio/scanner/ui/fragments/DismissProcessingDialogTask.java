/*
 * Dismisses the corner-processing dialog shown by ShowProcessingDialogTask. The dialog is found by
 * the shared tag "processing_corners_dialog", so both tags must stay identical. The task returns
 * quietly when the fragment is detached or when no dialog with that tag exists.
 */
package net.seldalio.scanner.ui.fragments;

import android.support.v4.app.FragmentActivity;

import net.seldalio.scanner.ui.fragments.dialogs.ProcessingDialogFragment;

final class DismissProcessingDialogTask implements Runnable {

    final CornerProcessingTaskCallback callback;

    DismissProcessingDialogTask(CornerProcessingTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        FragmentActivity activity = callback.fragment.getActivity();
        if (activity == null) {
            return;
        }
        ProcessingDialogFragment fragment = (ProcessingDialogFragment) activity
                .getSupportFragmentManager()
                .findFragmentByTag("processing_corners_dialog");
        if (fragment != null) {
            fragment.dismiss();
        }
    }
}
