/*
 * Bridges the deletion task to its fragment: start and result each wrap their UI work in a
 * runnable handed to the fragment's stateTracker. Progress is ignored.
 */
package net.seldalio.scanner.tasks.fragments;

import net.seldalio.scanner.util.TaskListener;

final class DeletionTaskCallback implements TaskListener {
    final FileDeletionFragment fragment;

    DeletionTaskCallback(FileDeletionFragment fileDeletionFragment) {
        fragment = fileDeletionFragment;
    }

    @Override
    public final void onStart() {
        fragment.stateTracker.runOrDefer(new ShowDeletionDialogRunnable(this));
    }

    @Override
    public final void onProgress(Object[] values) {
    }

    @Override
    public final void onResult(Object obj) {
        // The result value is unused; only completion matters.
        fragment.stateTracker.runOrDefer(new DeletionDoneRunnable(this));
    }
}
