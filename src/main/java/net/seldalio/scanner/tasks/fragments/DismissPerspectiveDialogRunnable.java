/*
 * Closes the perspective-correction progress dialog.
 */
package net.seldalio.scanner.tasks.fragments;

import net.seldalio.scanner.ui.fragments.dialogs.ProcessingDialogFragment;

final class DismissPerspectiveDialogRunnable implements Runnable {
    final PerspectiveCorrectionCallback callback;

    DismissPerspectiveDialogRunnable(PerspectiveCorrectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The tag matches the one ShowPerspectiveDialogRunnable uses; if no dialog is found,
        // nothing is dismissed.
        ProcessingDialogFragment f = (ProcessingDialogFragment)callback.fragment.getActivity().getSupportFragmentManager().findFragmentByTag("processing_perspective_dialog");
        if (f != null) {
            f.dismiss();
        }
    }
}
