/*
 * Reacts to the delete-confirmation dialog: button 0 starts the deletion, and any other button
 * reports it as not done.
 */
package net.seldalio.scanner.tasks.fragments;

import net.seldalio.scanner.ui.fragments.dialogs.DialogResultListener;

final class DeletionDialogListener implements DialogResultListener {
    final FileDeletionFragment fragment;

    DeletionDialogListener(FileDeletionFragment fileDeletionFragment) {
        fragment = fileDeletionFragment;
    }

    @Override
    public final boolean onDialogResult(int which, Object result) {
        if (which == 0) {
            FileDeletionFragment.startDeletion(fragment);
        } else {
            // Declining still posts a DeletionResult, with deleted false and the pending id and
            // type, so subscribers hear back either way.
            fragment.eventBus.post(new DeletionResult(fragment, false, fragment.deleteId, fragment.deleteType));
        }
        return true;
    }
}
