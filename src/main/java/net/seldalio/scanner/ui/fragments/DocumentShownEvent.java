/*
 * Pairs a document id with the SheetListFragmentBase it came with; the id is public, the fragment
 * package-visible, both fixed at construction.
 */
package net.seldalio.scanner.ui.fragments;

public final class DocumentShownEvent {

    public final String documentId;
    final SheetListFragmentBase fragment;

    public DocumentShownEvent(SheetListFragmentBase fragment, String documentId) {
        this.fragment = fragment;
        this.documentId = documentId;
    }
}
