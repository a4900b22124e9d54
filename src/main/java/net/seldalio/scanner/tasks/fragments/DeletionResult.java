package net.seldalio.scanner.tasks.fragments;

public final class DeletionResult {
    final FileDeletionFragment fragment;
    public final boolean deleteSource;
    private final String path;
    public final int count;

    public DeletionResult(FileDeletionFragment fragment2, boolean deleteSource2, String targetPath, int count2) {
        fragment = fragment2;
        deleteSource = deleteSource2;
        path = targetPath;
        count = count2;
    }
}
