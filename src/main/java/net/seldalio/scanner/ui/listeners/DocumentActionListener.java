package net.seldalio.scanner.ui.listeners;

public interface DocumentActionListener {

    void onDocumentSelected(final String documentId);

    void onDocumentDismissed(String documentId);
}
