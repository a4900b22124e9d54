/*
 * Holds one source and destination path pair for FileCopyTask.
 */
package net.seldalio.scanner.tasks;

public final class FileCopyParams {
    public String source;
    public String destination;
}
