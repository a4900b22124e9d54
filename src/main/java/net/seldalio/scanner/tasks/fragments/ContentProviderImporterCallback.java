/*
 * Relays the importer task's lifecycle to its fragment. Start queues a runnable that shows the
 * import dialog, and the result queues one that dismisses it and announces completion. Progress is
 * ignored.
 */
package net.seldalio.scanner.tasks.fragments;

import net.seldalio.scanner.util.TaskListener;

final class ContentProviderImporterCallback implements TaskListener {
    final ContentProviderImporterFragment fragment;

    ContentProviderImporterCallback(ContentProviderImporterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStart() {
        fragment.stateTracker.runOrDefer(new ShowImporterDialogRunnable(this));
    }

    @Override
    public final void onResult(Object obj) {
        fragment.stateTracker.runOrDefer(new ImporterDoneRunnable(this));
    }

    @Override
    public final void onProgress(Object[] values) {
    }
}
