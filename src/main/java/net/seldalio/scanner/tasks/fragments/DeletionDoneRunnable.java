/*
 * Finishes a deletion once the task reports back: it posts a successful DeletionResult, calls
 * dismissFragment and closes the progress dialog.
 */
package net.seldalio.scanner.tasks.fragments;

import net.seldalio.scanner.ui.fragments.dialogs.ProcessingDialogFragment;

final class DeletionDoneRunnable implements Runnable {
    final DeletionTaskCallback callback;

    DeletionDoneRunnable(DeletionTaskCallback deletionTaskCallback) {
        callback = deletionTaskCallback;
    }

    @Override
    public final void run() {
        callback.fragment.eventBus.post(new DeletionResult(callback.fragment, true, callback.fragment.deleteId, callback.fragment.deleteType));
        callback.fragment.dismissFragment();
        // The tag is the one ShowDeletionDialogRunnable shows the dialog under; the null check
        // covers a dialog that was never shown or is already closed.
        ProcessingDialogFragment f = (ProcessingDialogFragment)callback.fragment.getActivity().getSupportFragmentManager().findFragmentByTag("processing_delete_tag");
        if (f != null) {
            f.dismiss();
        }
    }
}
