/*
 * Carries one deletion request: deleteType 1 means a sheet, otherwise a document.
 */
package net.seldalio.scanner.tasks;

public final class DeletionParams {
    public int deleteType;
    public String deleteId;
}
