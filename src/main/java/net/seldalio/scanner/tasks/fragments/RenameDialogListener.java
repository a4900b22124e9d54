/*
 * Applies a name entered in the rename dialog and announces it.
 */
package net.seldalio.scanner.tasks.fragments;

import net.seldalio.scanner.ui.fragments.dialogs.DialogResultListener;

final class RenameDialogListener implements DialogResultListener {
    final DocumentRenameFragment fragment;

    RenameDialogListener(DocumentRenameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onDialogResult(int which, Object textResult) {
        // Only button 0 with a String result renames; cancelling or any other value leaves the
        // document unchanged.
        if (which != 0 || textResult == null || !(textResult instanceof String)) {
            return true;
        }
        String updatedName = (String) textResult;
        // The steps run in order: rename, mark as renamed, store newName, post the RenameEvent,
        // then queue the change notification and dismissal on stateTracker.
        DocumentRenameFragment.renameDocument(this.fragment, updatedName);
        DocumentRenameFragment.markRenamed(this.fragment);
        this.fragment.newName = updatedName;
        this.fragment.eventBus.post(new RenameEvent(this.fragment, this.fragment.documentId, updatedName));
        this.fragment.stateTracker.runOrDefer(new RenameDoneRunnable(this));
        return true;
    }
}
