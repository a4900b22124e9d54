package net.seldalio.scanner.tasks.fragments;

public final class PerspectiveResult {
    final PerspectiveCorrectionFragment fragment;
    public final boolean success;

    public PerspectiveResult(PerspectiveCorrectionFragment fragment2, boolean saveSuccess) {
        fragment = fragment2;
        success = saveSuccess;
    }
}
