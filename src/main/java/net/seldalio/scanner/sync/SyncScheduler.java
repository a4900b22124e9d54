/*
 * Keeps one scheduler per application context, holding the sync adapters and feeding the injected
 * sync queue. Documents are queued either for each enabled service or all at once for one service.
 * Every enqueue call ends by starting SyncService, which drains the queue.
 */
package net.seldalio.scanner.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.seldalio.scanner.ScannerApplication;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.sync.impl.dropbox.DropboxSyncAdapter;

/**
 * Holds the sync adapters and puts documents into the sync queue. Callable from any thread.
 */
public final class SyncScheduler {
  private static SyncScheduler instance;

  @Inject
  SyncQueue queue;

  private final Context           context;
  private final List<SyncAdapter> adapters = new ArrayList<SyncAdapter>();

  /**
   * Injection runs here so that queue is set before any enqueue call uses it.
   */
  private SyncScheduler(Context context) {
    this.context = context;
    ((ScannerApplication) context).inject(this);
    adapters.add(new DropboxSyncAdapter(context));
  }

  /** One scheduler per application, whichever thread asks first. */
  public static synchronized SyncScheduler getInstance(Context context) {
    Context application = context.getApplicationContext();
    // A scheduler built for another application context is replaced, not reused.
    if (instance == null || instance.context != application) {
      instance = new SyncScheduler(application);
    }
    return instance;
  }

  public List<SyncAdapter> getAdapters() {
    return adapters;
  }

  /**
   * Queues the document for every linked service.
   */
  public void enqueueDocument(Context context, String documentId) {
    for (SyncAdapter adapter : adapters) {
      // A disabled adapter gets no entry, so this call never schedules a later upload for a
      // service that is unlinked now.
      if (adapter.isEnabled()) {
        queue.add(documentId, adapter.getId());
      }
    }
    context.startService(new Intent(context, SyncService.class));
  }

  /**
   * Queues every document for the service.
   */
  public void enqueueAllDocuments(Context context, int serviceId) {
    Cursor cursor = context.getContentResolver().query(DocumentColumns.documentsUri,
                                                       new String[] { DocumentColumns.DOCUMENT_ID_COLUMN },
                                                       null, null, null);
    while (cursor.moveToNext()) {
      queue.add(cursor.getString(0), serviceId);
    }
    cursor.close();
    context.startService(new Intent(context, SyncService.class));
  }
}
