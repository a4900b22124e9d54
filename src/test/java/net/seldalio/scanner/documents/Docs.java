/*
 * Test helpers for the documents tests. document inserts a document and its pages through the
 * content provider, writing a real JPEG for each of a page's four file columns and pointing the
 * document's thumbnail at the first page's micro file. sheets, count and exists read back provider
 * rows and files. start, idle, waitFor and answer drive activities on Robolectric's paused main
 * looper, with waitFor also sleeping in real time between checks. find searches a view tree
 * depth-first.
 */
package net.seldalio.scanner.documents;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.model.SheetColumns;
import net.seldalio.scanner.util.ScanPaths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Documents made through the app's provider as the save path leaves them, and waiting on the app's threads. */
final class Docs {
    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** A document whose page i is a JPEG 100 + 10 i pixels wide (rows stay short), in all four of its files. */
    static String document(String name, long changed, boolean starred, int pages) throws IOException {
        // Random ids, so repeated calls in one test never collide.
        String documentId = UUID.randomUUID().toString();
        ContentValues document = new ContentValues();
        document.put(DocumentColumns.DOCUMENT_ID_COLUMN, documentId);
        document.put(DocumentColumns.NAME_COLUMN, name);
        document.put(DocumentColumns.CREATED_TIMESTAMP_COLUMN, "" + changed);
        document.put(DocumentColumns.CHANGED_TIMESTAMP_COLUMN, "" + changed);
        document.put(DocumentColumns.STARRED_COLUMN, starred ? 1 : 0);
        // Left empty until the first page exists; a document with zero pages keeps it empty.
        document.put(DocumentColumns.CURRENT_THUMB_COLUMN, "");
        resolver().insert(DocumentColumns.documentsUri, document);
        for (int i = 0; i < pages; i++) {
            String sheetId = UUID.randomUUID().toString();
            // Example: page 0 is 100×20, page 2 is 120×20.
            Bitmap page = Bitmap.createBitmap(100 + 10 * i, 20, Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.LTGRAY);
            ContentValues sheet = new ContentValues();
            sheet.put(SheetColumns.SHEET_ID_COLUMN, sheetId);
            sheet.put(SheetColumns.DOCUMENT_ID_COLUMN, documentId);
            sheet.put(SheetColumns.CREATED_TIMESTAMP_COLUMN, "" + changed);
            String[] files = {ScanPaths.originalImagePath(documentId, sheetId),
                    ScanPaths.scannedImagePath(documentId, sheetId), ScanPaths.thumbLargePath(documentId, sheetId),
                    ScanPaths.thumbMicroPath(documentId, sheetId)};
            String[] columns = {SheetColumns.SHEET_ORIGINAL_COLUMN, SheetColumns.SHEET_SCANNED_COLUMN,
                    SheetColumns.SHEET_THUMB_LARGE_COLUMN, SheetColumns.SHEET_THUMB_MICRO_COLUMN};
            // The same JPEG at quality 90 goes to each of the four paths; try-with-resources
            // closes each stream before its path is recorded in the column.
            for (int f = 0; f < 4; f++) {
                try (FileOutputStream out = new FileOutputStream(files[f])) {
                    page.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                sheet.put(columns[f], files[f]);
            }
            // The sheet row is inserted only after all four of its files exist.
            resolver().insert(SheetColumns.sheetsUri, sheet);
            // Only the first page sets the document's thumbnail, through the single-document URI.
            if (i == 0) {
                ContentValues thumb = new ContentValues();
                thumb.put(DocumentColumns.CURRENT_THUMB_COLUMN, files[3]);
                resolver().update(DocumentColumns.documentUri(documentId), thumb, null, null);
            }
        }
        return documentId;
    }

    /** The document's pages in ordinal order, each as {sheet id, ordinal, scanned file}. */
    static List<String[]> sheets(String documentId) {
        List<String[]> sheets = new ArrayList<>();
        // Sorted by sheet_ordinal ascending; the ordinal comes back as a string, read by column
        // name.
        Cursor cursor = resolver().query(DocumentColumns.sheetsUriForDocument(documentId), null, null, null,
                "sheet_ordinal ASC");
        while (cursor.moveToNext()) {
            sheets.add(new String[]{cursor.getString(cursor.getColumnIndex("sheet_id")),
                    cursor.getString(cursor.getColumnIndex("sheet_ordinal")),
                    cursor.getString(cursor.getColumnIndex("sheet_image_scanned"))});
        }
        cursor.close();
        return sheets;
    }

    static int count(android.net.Uri uri) {
        Cursor cursor = resolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume; the idle then runs what that
        // start-up posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs what is due within the next 50 ms of looper time, advancing the looper clock by
        // that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds: loaders, thumbnails and tasks run on other threads. */
    static void waitFor(BooleanSupplier condition) {
        // Checked once before any waiting, so a condition that already holds returns at once.
        // Otherwise there are up to 300 rounds of a 50 ms looper run plus a 10 ms real sleep,
        // about 3 s of real sleeping and 15 s of looper time, before the test fails with timed
        // out.
        boolean held = condition.getAsBoolean();
        for (int i = 0; i < 300 && !held; i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep becomes a test failure rather than being ignored.
                throw new AssertionError(e);
            }
            held = condition.getAsBoolean();
        }
        assertTrue("timed out", held);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Presses a button of the dialog shown under the tag, and waits for what it starts. */
    static void answer(FragmentActivity activity, String tag, int button) {
        // The dialog fragment may still be in a pending transaction, so the helper waits until the
        // tag resolves before reading it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    static boolean exists(String path) {
        return new File(path).exists();
    }

    /** The first view of the type in the tree. */
    static <T extends View> T find(View root, Class<T> type) {
        // Pre-order depth-first search: the root is checked first, then each child's whole subtree
        // in child order. A view that does not match and is not a ViewGroup yields null.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
