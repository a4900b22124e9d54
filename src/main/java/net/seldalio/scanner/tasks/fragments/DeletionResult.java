/*
 * Event reporting a deletion's outcome with the id and type it concerned; deleted is false when
 * the user declined the confirmation and true after the task finished.
 */
package net.seldalio.scanner.tasks.fragments;

public final class DeletionResult {
    final FileDeletionFragment fragment;
    public final boolean deleted;
    private final String deleteId;
    public final int deleteType;

    public DeletionResult(FileDeletionFragment fragment, boolean deleted, String deleteId, int deleteType) {
        this.fragment = fragment;
        this.deleted = deleted;
        this.deleteId = deleteId;
        this.deleteType = deleteType;
    }
}
