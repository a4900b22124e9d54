/*
 * Bundles what ExportTask reads: task kind, scope, id, output path and fit-to-page flag.
 */
package net.seldalio.scanner.tasks;

public final class ExportParams {
    public int taskType;
    public boolean fitToPage;
    public String outputPath;
    public int exportType;
    public String exportId;
}
