/*
 * Event announcing a document's new name; it is only built after a rename was applied, so success
 * is always true.
 */
package net.seldalio.scanner.tasks.fragments;

public final class RenameEvent {
    final DocumentRenameFragment fragment;
    private final boolean success;
    private final String documentId;
    public final String newName;

    public RenameEvent(DocumentRenameFragment fragment, String documentId, String newName) {
        this.fragment = fragment;
        success = true;
        this.documentId = documentId;
        this.newName = newName;
    }
}
