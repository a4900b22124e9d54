/*
 * Carries a document count together with the DocumentListFragmentBase it belongs to; both fields
 * are fixed at construction.
 */
package net.seldalio.scanner.ui.fragments;

public final class DocumentListLoadedEvent {
    final DocumentListFragmentBase base;

    public final int documentCount;

    public DocumentListLoadedEvent(DocumentListFragmentBase base, int documentCount) {
        this.base = base;
        this.documentCount = documentCount;
    }

}
