/*
 * Announces that deletion has started, then shows the progress dialog under the tag
 * DeletionDoneRunnable later uses to close it.
 */
package net.seldalio.scanner.tasks.fragments;

import net.seldalio.scanner.ui.fragments.dialogs.ProcessingDialogFragment;
import net.seldalio.scannerfree.R;

final class ShowDeletionDialogRunnable implements Runnable {
    final DeletionTaskCallback callback;

    ShowDeletionDialogRunnable(DeletionTaskCallback deletionTaskCallback) {
        callback = deletionTaskCallback;
    }

    @Override
    public final void run() {
        callback.fragment.eventBus.post(new DeletionStartedEvent(callback.fragment, callback.fragment.deleteType));
        ProcessingDialogFragment progressDialog = ProcessingDialogFragment.newInstance(null, R.string.progress_deleting_files);
        // Needs an attached activity for its fragment manager.
        progressDialog.show(callback.fragment.getActivity().getSupportFragmentManager(), "processing_delete_tag");
    }
}
