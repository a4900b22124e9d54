/*
 * Drains the sync queue on the IntentService worker thread. Each start loops: take the oldest
 * entry, find the adapter with its service id, upload when that adapter is enabled and the
 * document still exists, then remove the entry. A SyncException stops the loop with the failing
 * entry still first, so the next start retries it before the others.
 */
package net.seldalio.scanner.sync;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import javax.inject.Inject;

import net.seldalio.scanner.ScannerApplication;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.util.Logs;

/**
 * Uploads the queued documents, one after the other, on the service's worker thread.
 */
public class SyncService extends IntentService {
  private static final String LOG_TAG = Logs.tagFor(SyncService.class);

  @Inject
  SyncQueue queue;

  public SyncService() {
    super("SyncService");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    ((ScannerApplication) getApplication()).inject(this);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    SyncQueue.Entry entry;
    while ((entry = queue.peek()) != null) {
      SyncAdapter adapter = null;
      // If several adapters share an id, the last one in the list is used.
      for (SyncAdapter candidate : SyncScheduler.getInstance(this).getAdapters()) {
        if (candidate.getId() == entry.serviceId) {
          adapter = candidate;
        }
      }

      // Entries of an unlinked service or of a deleted document are dropped
      if (adapter != null && adapter.isEnabled() && documentExists(entry.documentId)) {
        try {
          adapter.upload(entry.documentId);
        } catch (SyncException e) {
          Logs.error(LOG_TAG, e.getMessage());
          return; // kept for the next start
        }
      }
      queue.remove(entry);
    }
  }

  /**
   * Queries the single-document uri; any returned row means the document exists.
   */
  private boolean documentExists(String documentId) {
    Cursor cursor = getContentResolver().query(DocumentColumns.documentUri(documentId), null, null, null, null);
    boolean exists = cursor.getCount() > 0;
    cursor.close();
    return exists;
  }
}
