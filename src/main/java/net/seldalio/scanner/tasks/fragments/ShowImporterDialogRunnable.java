/*
 * Clears pendingCallback when the runnable runs, not when the task starts, then shows the import
 * dialog under the tag ImporterDoneRunnable uses to dismiss it.
 */
package net.seldalio.scanner.tasks.fragments;

import net.seldalio.scanner.ui.fragments.dialogs.ProcessingDialogFragment;
import net.seldalio.scannerfree.R;

final class ShowImporterDialogRunnable implements Runnable {
    final ContentProviderImporterCallback callback;

    ShowImporterDialogRunnable(ContentProviderImporterCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.fragment.pendingCallback = false;
        ProcessingDialogFragment.newInstance(null, R.string.importing_data).show(callback.fragment.getActivity().getSupportFragmentManager(), "provider_importer_dialog");
    }
}
