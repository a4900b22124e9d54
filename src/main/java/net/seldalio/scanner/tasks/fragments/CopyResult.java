/*
 * Event carrying a copy fragment and whether its file copy succeeded.
 */
package net.seldalio.scanner.tasks.fragments;

public final class CopyResult {
    final FileCopyFragment fragment;
    public final boolean success;

    public CopyResult(FileCopyFragment fragment, boolean success) {
        this.fragment = fragment;
        this.success = success;
    }
}
