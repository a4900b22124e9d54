/*
 * Builds the data and drives the screens for the Robolectric sync tests. newDocument inserts one
 * document row and one sheet row through the content resolver, and every image column of the sheet
 * points at a single light-grey JPEG that photo writes. queueSize counts the sync queue's rows.
 * tap and pick click a list row and then run the main looper so the click's effects land. await
 * alternates looper runs with short sleeps until a condition holds, and shows searches an
 * activity's view tree for a string resource's exact text.
 */
package net.seldalio.scanner.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.model.SheetColumns;
import net.seldalio.scanner.model.SyncQueueColumns;
import net.seldalio.scanner.util.ScanPaths;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the settings and sync tests share: documents made through the app's provider, and taps on preferences. */
public final class SyncFixtures {
    /** A document with one scanned page (a light JPEG), as the save path leaves it. */
    public static String newDocument(Context context, String name) throws IOException {
        String documentId = UUID.randomUUID().toString();
        String sheetId = UUID.randomUUID().toString();
        // The timestamp is stored as a string of epoch milliseconds, and the same value is used
        // for both created and changed.
        String now = "" + System.currentTimeMillis();
        ContentValues document = new ContentValues();
        document.put(DocumentColumns.DOCUMENT_ID_COLUMN, documentId);
        document.put(DocumentColumns.NAME_COLUMN, name);
        document.put(DocumentColumns.CREATED_TIMESTAMP_COLUMN, now);
        document.put(DocumentColumns.CHANGED_TIMESTAMP_COLUMN, now);
        document.put(DocumentColumns.STARRED_COLUMN, 0);
        document.put(DocumentColumns.CURRENT_THUMB_COLUMN, ScanPaths.thumbMicroPath(documentId, sheetId));
        context.getContentResolver().insert(DocumentColumns.documentsUri, document);

        // One 60×80 JPEG at the scanned-image path serves as original, scanned, large thumbnail
        // and micro thumbnail.
        String scanned = photo(ScanPaths.scannedImagePath(documentId, sheetId), 60, 80);
        ContentValues sheet = new ContentValues();
        sheet.put(SheetColumns.SHEET_ID_COLUMN, sheetId);
        sheet.put(SheetColumns.DOCUMENT_ID_COLUMN, documentId);
        sheet.put(SheetColumns.CREATED_TIMESTAMP_COLUMN, "0");
        sheet.put(SheetColumns.SHEET_ORIGINAL_COLUMN, scanned);
        sheet.put(SheetColumns.SHEET_SCANNED_COLUMN, scanned);
        sheet.put(SheetColumns.SHEET_THUMB_LARGE_COLUMN, scanned);
        sheet.put(SheetColumns.SHEET_THUMB_MICRO_COLUMN, scanned);
        context.getContentResolver().insert(SheetColumns.sheetsUri, sheet);
        return documentId;
    }

    /** A light JPEG, as a camera or a scan leaves it. */
    public static String photo(String path, int width, int height) throws IOException {
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.LTGRAY);
        FileOutputStream out = new FileOutputStream(path);
        page.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return path;
    }

    public static int queueSize(Context context) {
        // Null projection, selection and sort return every row, so the count is the number of
        // queued entries.
        Cursor cursor = context.getContentResolver().query(SyncQueueColumns.syncQueueUri, null, null, null, null);
        int size = cursor.getCount();
        cursor.close();
        return size;
    }

    /** Taps the preference's row in the screen's list. */
    public static void tap(PreferenceActivity activity, Preference preference) {
        // The root adapter lists rows in the order the list view shows them, category headers
        // included, so index i is also the click position; rows are matched by identity, not by
        // key.
        ListAdapter rows = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) {
                // Clicking through the list view with a null view and id 0 runs the same
                // item-click path a real tap would.
                activity.getListView().performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // Reached when the preference has no row on this screen, for example when it was never
        // added or was removed.
        throw new AssertionError("not shown: " + preference.getKey());
    }

    /** Picks the entry at {@code index} in the list dialog a list preference opened. */
    public static void pick(int index) {
        // Takes whichever dialog was shown last, so this must follow the tap that opened the list
        // dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, index, 0);
        idle();
    }

    /** Lets the main thread and the app's background work run until {@code done}. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so a condition that already holds costs no
        // wait; otherwise there are up to 500 rounds of idle plus 20 ms, about 10 s of sleep.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // Checking again after the loop lets a condition that became true during the last round
        // pass instead of failing.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static void idle() {
        // Runs the tasks already queued on the main looper; work on other threads only shows up
        // once it posts back here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean shows(Activity activity, int textId) {
        return contains(activity.getWindow().getDecorView(), activity.getString(textId));
    }

    /**
     * Depth-first search that needs the whole text to match exactly, not a substring, so "Sync"
     * does not match "Sync now".
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
