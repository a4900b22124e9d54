package net.seldalio.scanner.tasks.fragments;

public final class SaveResult {
    final DocumentSaveFragment fragment;
    public final boolean success;
    public final String fileName;

    public SaveResult(DocumentSaveFragment fragment, String name) {
        this.fragment = fragment;
        success = name != null;
        fileName = name;
    }
}
