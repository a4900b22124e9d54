/*
 * Shows a processing dialog with the perspective message, under the tag
 * DismissPerspectiveDialogRunnable uses to find and close it.
 */
package net.seldalio.scanner.tasks.fragments;

import net.seldalio.scanner.ui.fragments.dialogs.ProcessingDialogFragment;
import net.seldalio.scannerfree.R;

final class ShowPerspectiveDialogRunnable implements Runnable {
    final PerspectiveCorrectionCallback callback;

    ShowPerspectiveDialogRunnable(PerspectiveCorrectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        ProcessingDialogFragment dialog = ProcessingDialogFragment.newInstance(null, R.string.fixing_perspective);
        dialog.show(callback.fragment.getActivity().getSupportFragmentManager(), "processing_perspective_dialog");
    }
}
