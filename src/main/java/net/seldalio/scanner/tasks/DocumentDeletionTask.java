/*
 * Deletes sheets and whole documents for each DeletionParams given: type 1 removes one sheet, and
 * any other type removes a document after deleting each of its sheets. deleteSheet removes a
 * sheet's four image files and its provider row. It then stamps the parent document's changed
 * timestamp and, when asked, repoints its thumbnail. deleteDocument finishes by removing the
 * document row and its session directory.
 */
package net.seldalio.scanner.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.model.SheetColumns;
import net.seldalio.scanner.util.CallbackTask;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.util.ScanPaths;

public class DocumentDeletionTask extends CallbackTask {
    private static final String TAG = Logs.tagFor(DocumentDeletionTask.class);
    /**
     * Source of the ContentResolver used for every query, delete and update.
     */
    private final Context context;

    public DocumentDeletionTask(final Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(final Object[] deletionParams) {
        final DeletionParams[] params = (DeletionParams[]) deletionParams;

        // Params run in order, so a later one sees the rows that earlier ones removed.
        for (DeletionParams dp : params) {
            // 1: a single sheet, otherwise a whole document
            if (dp.deleteType == 1) {
                deleteSheet(dp.deleteId, true);
            } else {
                Logs.debug(TAG, "Deleting document " + dp.deleteId);
                deleteDocument(dp.deleteId);
            }
        }

        return null;
    }

    private void deleteDocument(final String documentId) {
        final Cursor sheets = context.getContentResolver().query(DocumentColumns
                .sheetsUriForDocument(documentId), null, null, null, null);

        while (sheets.moveToNext()) {
            final String id = sheets.getString(sheets.getColumnIndex("sheet_id"));

            // No thumbnail fixup here, since the document itself is deleted next; its timestamp is
            // still written once per sheet.
            deleteSheet(id, false);
        }

        sheets.close();
        context.getContentResolver().delete(DocumentColumns.documentUri(documentId), null, null);

        // java.io.File.delete removes only an empty directory, and its result is ignored here.
        final String sessionDir = ScanPaths.getSessionDir(documentId);

        //noinspection ResultOfMethodCallIgnored
        (new File(sessionDir)).delete();
    }

    private void deleteSheet(final String sheetId, final boolean fixupParent) {
        final Cursor sheet = context.getContentResolver().query(SheetColumns.sheetUri(sheetId), null,
                null, null, null);

        // Only an id that matches exactly one row is processed; otherwise the cursor is just
        // closed and nothing changes.
        if (sheet.getCount() == 1) {
            Logs.debug(TAG, "Cleaning up filesystem" + sheetId);
            sheet.moveToFirst();

            final String parentDocumentId = sheet.getString(sheet
                    .getColumnIndex("document_id"));
            final String original = sheet.getString(sheet.getColumnIndex("sheet_image_original"));
            final String scanned = sheet.getString(sheet.getColumnIndex("sheet_image_scanned"));
            final String largeThumb = sheet.getString(sheet.getColumnIndex("sheet_image_thumbnail_large"));
            final String microThumb = sheet.getString(sheet.getColumnIndex("sheet_image_thumbnail_micro"));
            // All columns are read first, so the cursor can be closed before the file and provider
            // work starts.
            sheet.close();

            final String[] paths = new String[]{original, scanned, largeThumb, microThumb};

            // Each image is deleted only if it exists, and a failed delete is not reported.
            for (final String p : paths) {
                final File f = new File(p);

                if (f.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
            }

            Logs.debug(TAG, "Deleting from provider sheet " + sheetId);
            // The row goes before the parent update, so the first-sheet query below can no longer
            // return this sheet.
            context.getContentResolver().delete(SheetColumns.sheetUri(sheetId), null, null);
            Logs.debug(TAG, "Poking the document changed date");

            final Uri uri = DocumentColumns.documentUri(parentDocumentId);
            final ContentValues values = new ContentValues();

            if (fixupParent) {
                final Cursor parent = context.getContentResolver().query(DocumentColumns
                        .documentUri(parentDocumentId), null, null, null, null);

                parent.moveToFirst();

                final int thumbIndex = parent.getColumnIndex("document_current_thumb");
                final String currentThumb = parent.getString(thumbIndex);

                parent.close();

                String promotedThumb = null;

                // A new thumbnail is chosen only when the document currently shows this sheet's
                // large or micro thumb.
                if (currentThumb.equals(ScanPaths.thumbLargePath(parentDocumentId, sheetId)) ||
                        currentThumb.equals(ScanPaths.thumbMicroPath(parentDocumentId, sheetId))) {
                    final Cursor firstSheet = context.getContentResolver().query(DocumentColumns
                            .sheetsUriForDocument(parentDocumentId), null, null, null, null);

                    // With no sheets left, promotedThumb stays null and the thumbnail column is
                    // left unchanged.
                    if (firstSheet.moveToFirst()) {
                        final int microIndex = firstSheet.getColumnIndex("sheet_image_thumbnail_micro");

                        promotedThumb = firstSheet.getString(microIndex);
                    }
                    firstSheet.close();
                }

                if (promotedThumb != null) {
                    values.put("document_current_thumb", promotedThumb);
                }
            }

            // Stored as a decimal string of epoch milliseconds, and written for every processed
            // sheet whether or not a thumbnail was promoted.
            values.put("document_changed_timestamp", ("" + System.currentTimeMillis
                    ()));
            context.getContentResolver().update(uri, values, null, null);
        } else {
            sheet.close();
        }
    }
}
