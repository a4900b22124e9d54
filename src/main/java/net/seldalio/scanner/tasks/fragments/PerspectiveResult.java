/*
 * Event carrying a perspective fragment and whether saving its corrected image succeeded.
 */
package net.seldalio.scanner.tasks.fragments;

public final class PerspectiveResult {
    final PerspectiveCorrectionFragment fragment;
    public final boolean success;

    public PerspectiveResult(PerspectiveCorrectionFragment fragment, boolean saveSuccess) {
        this.fragment = fragment;
        success = saveSuccess;
    }
}
