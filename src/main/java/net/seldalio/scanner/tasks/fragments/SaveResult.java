/*
 * Save outcome event; success comes from documentId, and a null id means the save failed.
 */
package net.seldalio.scanner.tasks.fragments;

public final class SaveResult {
    final DocumentSaveFragment fragment;
    public final boolean success;
    public final String documentId;

    public SaveResult(DocumentSaveFragment fragment, String documentId) {
        this.fragment = fragment;
        success = documentId != null;
        this.documentId = documentId;
    }
}
