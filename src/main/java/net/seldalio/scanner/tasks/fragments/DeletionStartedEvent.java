/*
 * Event posted by ShowDeletionDialogRunnable just before the deletion progress dialog appears,
 * carrying the delete type.
 */
package net.seldalio.scanner.tasks.fragments;

public final class DeletionStartedEvent {
    final FileDeletionFragment fragment;
    public final int deleteType;

    public DeletionStartedEvent(FileDeletionFragment fileDeletionFragment, int deleteType) {
        fragment = fileDeletionFragment;
        this.deleteType = deleteType;
    }
}
