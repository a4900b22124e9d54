/*
 * Finishes an import: it closes the import dialog, sets pendingCallback, posts an ImporterResult
 * and then clears the task. The flag is set before the post so subscribers see it, and clearTask
 * runs last.
 */
package net.seldalio.scanner.tasks.fragments;

import net.seldalio.scanner.ui.fragments.dialogs.ProcessingDialogFragment;

final class ImporterDoneRunnable implements Runnable {
    final ContentProviderImporterCallback callback;

    ImporterDoneRunnable(ContentProviderImporterCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The tag matches ShowImporterDialogRunnable's; a missing dialog is skipped.
        ProcessingDialogFragment f = (ProcessingDialogFragment)callback.fragment.getActivity().getSupportFragmentManager().findFragmentByTag("provider_importer_dialog");
        if (f != null) {
            f.dismiss();
        }
        callback.fragment.pendingCallback = true;
        callback.fragment.eventBus.post(new ImporterResult(callback.fragment));
        ContentProviderImporterFragment.clearTask(callback.fragment);
    }
}
