package net.seldalio.scanner.sync;

import android.content.Context;

import java.io.File;

import net.seldalio.scanner.tasks.ExportParams;
import net.seldalio.scanner.tasks.ExportTask;
import net.seldalio.scanner.tasks.TaskResult;
import net.seldalio.scanner.tasks.fragments.FileProducerFragment;
import net.seldalio.scanner.util.ScanPaths;

/**
 * A sync service that documents are uploaded to.
 */
public abstract class SyncAdapter {
  protected final Context context;

  protected SyncAdapter(Context context) {
    this.context = context.getApplicationContext();
  }

  public abstract int getNameResId();

  public abstract int getId();

  public abstract boolean isEnabled();

  public abstract Class<?> getConfigActivity();

  public abstract boolean upload(String documentId) throws SyncException;

  /**
   * Writes the document's PDF as the manual export does (same name, page settings and footer).
   *
   * @return The PDF file, or null if it could not be written.
   */
  protected File produceFile(String documentId) {
    File file = new File(ScanPaths.getWorkingDir() + FileProducerFragment.resolveName(context, documentId) + ".pdf");

    ExportParams params = new ExportParams();
    params.exportId = documentId;
    params.exportType = 1;
    params.taskType = 1;
    params.outputPath = file.getPath();
    params.fitToPage = true;

    try {
      TaskResult result = (TaskResult) new ExportTask(context).execute(new ExportParams[] { params }).get();
      return result != null && result.success ? file : null;
    } catch (Exception e) {
      return null;
    }
  }
}
