/*
 * Shows the export dialog held by the callback, under the tag ExportDoneRunnable later looks up to
 * close it.
 */
package net.seldalio.scanner.tasks.fragments;

final class ShowExportDialogRunnable implements Runnable {
    final ProducerTaskCallback callback;

    ShowExportDialogRunnable(ProducerTaskCallback producerTaskCallback) {
        callback = producerTaskCallback;
    }

    @Override
    public final void run() {
        callback.dialog.show(callback.fragment.getActivity().getSupportFragmentManager(), "export_progress_dialog_tag");
    }
}
