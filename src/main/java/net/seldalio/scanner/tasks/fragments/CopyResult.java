package net.seldalio.scanner.tasks.fragments;

public final class CopyResult {
    final FileCopyFragment fragment;
    public final boolean success;

    public CopyResult(FileCopyFragment fragment2, boolean success2) {
        fragment = fragment2;
        success = success2;
    }
}
