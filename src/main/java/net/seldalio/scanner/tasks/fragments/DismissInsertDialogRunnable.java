/*
 * Closes the save progress dialog when the save task finishes.
 */
package net.seldalio.scanner.tasks.fragments;

import net.seldalio.scanner.ui.fragments.dialogs.ProgressDialogFragment;

final class DismissInsertDialogRunnable implements Runnable {
    final SaveTaskCallback callback;

    DismissInsertDialogRunnable(SaveTaskCallback saveTaskCallback) {
        callback = saveTaskCallback;
    }

    @Override
    public final void run() {
        // The tag is the one ShowInsertDialogRunnable shows the dialog under; a null lookup, as
        // when the dialog was never shown, is skipped.
        ProgressDialogFragment progCancelDialog = (ProgressDialogFragment)callback.fragment.getActivity().getSupportFragmentManager().findFragmentByTag("insert_dialog_tag");
        if (progCancelDialog != null) {
            progCancelDialog.dismiss();
        }
    }
}
