/*
 * Copies document and sheet rows from another content provider, named by the authority in
 * SyncParams, into this app's documents and sheets tables. doInBackground builds each source URI
 * from the local table URI's path with the given authority swapped in, then copies documents
 * before sheets. A row is inserted only when no local row with the same id already exists, so
 * repeated runs add no duplicates. Only column values are copied; the image and thumbnail paths
 * are kept as plain strings.
 */
package net.seldalio.scanner.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import net.seldalio.scanner.util.CallbackTask;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.model.SheetColumns;

public class DocumentSyncTask extends CallbackTask {
  private static final String LOG_TAG = Logs.tagFor(DocumentSyncTask.class);

  /**
   * Used only to reach the content resolver.
   */
  private Context context;
  public DocumentSyncTask(Context context) {
    this.context = context;
  }

  /**
   * Inserts the six document columns of each source row at dstUri, unless a document with that
   * document_id already exists locally; a null source cursor copies nothing.
   */
  private void copyDocuments(Uri srcUri, Uri dstUri) {
    ContentResolver cr = context.getContentResolver();
    Cursor c = cr.query(srcUri, null, null, null, null);
    if (c != null) {
      while (c.moveToNext()) {
        ContentValues values = new ContentValues();
        values.put("document_id",
                   c.getString(c.getColumnIndex("document_id")));
        values.put("document_name",
                   c.getString(c.getColumnIndex("document_name")));
        values.put("document_current_thumb",
                   c.getString(c.getColumnIndex("document_current_thumb")));
        values.put("document_is_starred",
                   c.getInt(c.getColumnIndex("document_is_starred")));
        values.put("document_changed_timestamp",
                   c.getLong(c.getColumnIndex("document_changed_timestamp")));
        values.put("document_created_timestamp",
                   c.getLong(c.getColumnIndex("document_created_timestamp")));

        // Existence is checked through DocumentColumns.documentUri for the id, not through dstUri.
        Cursor cc = cr.query(DocumentColumns.documentUri(values.getAsString("document_id")),
                             null, null, null, null);
        if (cc.getCount() == 0) {
          cc.close();
          cr.insert(dstUri, values);
        } else {
          cc.close();
        }
      }
      c.close();
    }
  }

  /**
   * Works like copyDocuments for the eight sheet columns, keyed on sheet_id and checked through
   * SheetColumns.sheetUri.
   */
  private void copySheets(Uri srcUri, Uri dstUri) {
    ContentResolver cr = context.getContentResolver();
    Cursor c = cr.query(srcUri, null, null, null, null);
    if (c != null) {
      while (c.moveToNext()) {
        ContentValues values = new ContentValues();
        values.put("sheet_id",
                   c.getString(c.getColumnIndex("sheet_id")));
        values.put("document_id",
                   c.getString(c.getColumnIndex("document_id")));
        values.put("sheet_image_original",
                   c.getString(c.getColumnIndex("sheet_image_original")));
        values.put("sheet_image_scanned",
                   c.getString(c.getColumnIndex("sheet_image_scanned")));
        values.put("sheet_image_thumbnail_large",
                   c.getString(c.getColumnIndex("sheet_image_thumbnail_large")));
        values.put("sheet_image_thumbnail_micro",
                   c.getString(c.getColumnIndex("sheet_image_thumbnail_micro")));
        values.put("sheet_created_timestamp",
                   c.getLong(c.getColumnIndex("sheet_created_timestamp")));
        values.put("sheet_ordinal",
                   c.getInt(c.getColumnIndex("sheet_ordinal")));

        // The local sheet URI for the id decides whether the row is skipped.
        Cursor cc = cr.query(SheetColumns.sheetUri(values.getAsString("sheet_id")),
                             null, null, null, null);
        if (cc.getCount() == 0) {
          cc.close();
          cr.insert(dstUri, values);
        } else {
          cc.close();
        }
      }
      c.close();
    }
  }

  @Override
  protected Object doInBackground(Object[] params) {
    // Only the first SyncParams element is read.
    String authority = ((SyncParams[]) params)[0].authority;

    Uri dstDocuments = DocumentColumns.documentsUri;
    Uri dstSheets = SheetColumns.sheetsUri;

    Uri.Builder builder = new Uri.Builder();
    builder.scheme("content");
    builder.authority(authority);
    builder.path(dstDocuments.getPath());
    Uri srcDocuments = builder.build();

    builder = new Uri.Builder();
    builder.scheme("content");
    builder.authority(authority);
    builder.path(dstSheets.getPath());
    Uri srcSheets = builder.build();

    // Documents are copied before their sheets.
    copyDocuments(srcDocuments, dstDocuments);
    copySheets(srcSheets, dstSheets);

    // The task yields no result.
    return null;
  }
}
