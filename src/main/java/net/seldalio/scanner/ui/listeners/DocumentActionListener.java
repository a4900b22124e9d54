/*
 * Callbacks to add a sheet to a document by id.
 */
package net.seldalio.scanner.ui.listeners;

public interface DocumentActionListener {

    void onAddCameraSheet(final String documentId);

    void onAddGallerySheet(String documentId);
}
