/*
 * Holds whether an ExportTask operation succeeded; it is false until set.
 */
package net.seldalio.scanner.tasks;

public final class TaskResult {
    public boolean success;
}
