/*
 * Turns the save task's callbacks into progress dialog updates and a SaveResult event.
 */
package net.seldalio.scanner.tasks.fragments;

import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.util.TaskListener;

final class SaveTaskCallback implements TaskListener {
    final DocumentSaveFragment fragment;
    final String progressMessage;

    SaveTaskCallback(DocumentSaveFragment documentSaveFragment, String progressMessage) {
        fragment = documentSaveFragment;
        this.progressMessage = progressMessage;
    }

    @Override
    public final void onStart() {
        fragment.pendingCallback = false;
        fragment.stateTracker.runOrDefer(new ShowInsertDialogRunnable(this));
    }

    @Override
    public final void onResult(Object obj) {
        // A null id marks a failed save, which SaveResult reports as unsuccessful.
        String documentId = (String)obj;
        Logs.debug(DocumentSaveFragment.TAG, "finishing");
        // Only dismissing the dialog is deferred. The flag, the id and the event happen at once,
        // and clearTask runs last.
        fragment.stateTracker.runOrDefer(new DismissInsertDialogRunnable(this));
        fragment.pendingCallback = true;
        fragment.documentId = documentId;
        fragment.eventBus.post(new SaveResult(fragment, documentId));
        DocumentSaveFragment.clearTask(fragment);
    }

    @Override
    public final void onProgress(Object[] values) {
        Integer[] progress = (Integer[])values;
        // Each page reports three progress steps.
        int page = (int) ((float) progress[0] / 3.0f);
        page = Math.min(fragment.workLoadState.getCount(), page + 1);
        // In the same example, 7 × 100 / 12 gives 58 percent. With zero pages the division yields
        // NaN or infinity, so percent becomes 0 or, after the cap, 100.
        int percent = (int) ((((double) progress[0]) * 100.0d) / ((double) (fragment.workLoadState.getCount() * 3)));
        percent = Math.min(100, percent);
        fragment.stateTracker.runOrDefer(new UpdateProgressRunnable(this, page, percent));
    }
}
