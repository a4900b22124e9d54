package net.seldalio.scanner.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.squareup.otto.Bus;

import java.util.UUID;

import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.model.SyncQueueColumns;

/**
 * The documents waiting for upload, one row per document in the provider's syncqueue table. Safe to use off the
 * main thread: it never touches the bus.
 */
public final class SyncQueue {
  static final class Entry {
    String syncQueueId;
    String documentId;
    int    serviceId;
  }

  private final ContentResolver contentResolver;

  private SyncQueue(Context context) {
    contentResolver = context.getContentResolver();
  }

  public static SyncQueue create(Context context, Gson gson, Bus bus) {
    return new SyncQueue(context);
  }

  void add(String documentId, int serviceId) {
    ContentValues values = new ContentValues();
    values.put(DocumentColumns.DOCUMENT_ID_COLUMN, documentId);
    values.put(SyncQueueColumns.SYNC_QUEUE_ID_COLUMN, UUID.randomUUID().toString());
    values.put(SyncQueueColumns.SERVICE_ID_COLUMN, serviceId);
    contentResolver.insert(SyncQueueColumns.syncQueueUri, values);
  }

  /**
   * @return The oldest entry, or null if the queue is empty.
   */
  Entry peek() {
    Cursor cursor = contentResolver.query(SyncQueueColumns.syncQueueUri, null, null, null, SyncQueueColumns._ID + " ASC");
    try {
      if (!cursor.moveToFirst()) {
        return null;
      }
      Entry entry = new Entry();
      entry.syncQueueId = cursor.getString(cursor.getColumnIndex(SyncQueueColumns.SYNC_QUEUE_ID_COLUMN));
      entry.documentId = cursor.getString(cursor.getColumnIndex(DocumentColumns.DOCUMENT_ID_COLUMN));
      entry.serviceId = cursor.getInt(cursor.getColumnIndex(SyncQueueColumns.SERVICE_ID_COLUMN));
      return entry;
    } finally {
      cursor.close();
    }
  }

  /**
   * Removes the entry; a document enqueued again meanwhile has a new id and stays.
   */
  void remove(Entry entry) {
    contentResolver.delete(SyncQueueColumns.syncQueueUri, SyncQueueColumns.SYNC_QUEUE_ID_COLUMN + "=?",
                           new String[] { entry.syncQueueId });
  }
}
