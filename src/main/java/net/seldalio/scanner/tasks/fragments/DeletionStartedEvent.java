package net.seldalio.scanner.tasks.fragments;

public final class DeletionStartedEvent {
    final FileDeletionFragment fragment;
    public final int count;

    public DeletionStartedEvent(FileDeletionFragment fileDeletionFragment, int deleteType) {
        fragment = fileDeletionFragment;
        count = deleteType;
    }
}
