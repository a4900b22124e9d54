/*
 * Connects the export task to FileProducerFragment: start queues ShowExportDialogRunnable and the
 * result queues ExportDoneRunnable on the fragment's stateTracker. Progress is ignored.
 */
package net.seldalio.scanner.tasks.fragments;

import net.seldalio.scanner.util.TaskListener;
import net.seldalio.scanner.ui.fragments.dialogs.ProcessingDialogFragment;

final class ProducerTaskCallback implements TaskListener {
    final FileProducerFragment fragment;
    /**
     * The dialog created in onCreate, kept so the show runnable displays that same instance.
     */
    final ProcessingDialogFragment dialog;

    ProducerTaskCallback(FileProducerFragment fileProducerFragment, ProcessingDialogFragment processingDialogFragment) {
        fragment = fileProducerFragment;
        dialog = processingDialogFragment;
    }

    @Override
    public final void onStart() {
        fragment.stateTracker.runOrDefer(new ShowExportDialogRunnable(this));
    }

    @Override
    public final void onProgress(Object[] values) {
    }

    @Override
    public final void onResult(Object obj) {
        fragment.stateTracker.runOrDefer(new ExportDoneRunnable(this));
    }
}
