package net.seldalio.scanner.tasks.fragments;

public final class RenameEvent {
    final DocumentRenameFragment fragment;
    private final boolean success;
    private final String documentId;
    public final String newName;

    public RenameEvent(DocumentRenameFragment fragment, String oldName, String newName2) {
        this.fragment = fragment;
        success = true;
        documentId = oldName;
        newName = newName2;
    }
}
