package net.seldalio.scanner.postprocessing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.model.SheetColumns;
import net.seldalio.scanner.util.ScanPaths;

import org.robolectric.RuntimeEnvironment;

/** Photos the tests take: a light page, tilted, on a dark table; and the wait for work done off the main thread. */
public final class Photos {
    /** The page's corners TL, TR, BR, BL in a 1600x1200 photo (other sizes scale them). */
    public static final float[][] PAGE = {{500, 150}, {1100, 210}, {1040, 1060}, {430, 1000}};

    public static String draw(String path, int width) throws IOException {
        // Every length scales with width / 1600; the height is 3/4 of the width, so 2000 gives
        // 2000x1500.
        float s = width / 1600f;
        Bitmap photo = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(0xFF2B2723);
        Path page = new Path();
        page.moveTo(PAGE[0][0] * s, PAGE[0][1] * s);
        for (int i = 1; i < 4; i++) {
            page.lineTo(PAGE[i][0] * s, PAGE[i][1] * s);
        }
        page.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFF3F1EA);
        canvas.drawPath(page, paint);
        paint.setColor(0xFF404040);
        paint.setStrokeWidth(10 * s);
        for (float t = 0.2f; t < 0.8f; t += 0.1f) { // lines of text across the page
            float left = 0.15f, right = 0.85f;
            // Each line spans page fractions 0.15 to 0.85 across, at fraction t down.
            canvas.drawLine(at(0, t, left, s), at(1, t, left, s), at(0, t, right, s), at(1, t, right, s), paint);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 92, out);
        }
        return path;
    }

    /** A point on the page at (u across, t down), coordinate c (0 = x, 1 = y). */
    private static float at(int c, float t, float u, float s) {
        // A bilinear point: take the u points along the top and bottom edges, then go t of the way
        // between them. For u = t = 0.5 and s = 1: x = (800 + 735) / 2 = 767.5.
        float top = PAGE[0][c] + (PAGE[1][c] - PAGE[0][c]) * u, bottom = PAGE[3][c] + (PAGE[2][c] - PAGE[3][c]) * u;
        return (top + (bottom - top) * t) * s;
    }

    /** A document with sheets "<id>-<n>" through the app's provider; each sheet's files are copies of the photo. */
    public static void document(String id, int sheets, String photo) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues document = new ContentValues();
        document.put(DocumentColumns.DOCUMENT_ID_COLUMN, id);
        document.put(DocumentColumns.NAME_COLUMN, "Receipts");
        document.put(DocumentColumns.CREATED_TIMESTAMP_COLUMN, 1L);
        document.put(DocumentColumns.CHANGED_TIMESTAMP_COLUMN, 1L);
        document.put(DocumentColumns.STARRED_COLUMN, 0);
        document.put(DocumentColumns.CURRENT_THUMB_COLUMN, photo);
        resolver.insert(DocumentColumns.documentsUri, document);
        for (int i = 0; i < sheets; i++) {
            // Sheet ids count from 0, so the first sheet of "d1" is "d1-0".
            String sheetId = id + "-" + i;
            ContentValues sheet = new ContentValues();
            sheet.put(SheetColumns.SHEET_ID_COLUMN, sheetId);
            sheet.put(SheetColumns.DOCUMENT_ID_COLUMN, id);
            sheet.put(SheetColumns.CREATED_TIMESTAMP_COLUMN, 1L);
            String[] columns = {SheetColumns.SHEET_ORIGINAL_COLUMN, SheetColumns.SHEET_SCANNED_COLUMN,
                    SheetColumns.SHEET_THUMB_LARGE_COLUMN, SheetColumns.SHEET_THUMB_MICRO_COLUMN};
            String[] paths = {ScanPaths.originalImagePath(id, sheetId), ScanPaths.scannedImagePath(id, sheetId),
                    ScanPaths.thumbLargePath(id, sheetId), ScanPaths.thumbMicroPath(id, sheetId)};
            for (int c = 0; c < 4; c++) {
                // All four files start as copies of the photo, so the scanned image keeps the
                // photo's size until the page is edited.
                ScanPaths.copyFile(photo, paths[c]);
                sheet.put(columns[c], paths[c]);
            }
            resolver.insert(SheetColumns.sheetsUri, sheet);
        }
    }

    /** Whether the process still holds the file open. */
    public static boolean isOpen(String path) throws IOException {
        // The fd links point at resolved paths, so the path is made canonical before comparing.
        String file = new File(path).getCanonicalPath();
        // Each entry under /proc/self/fd is a symlink for one descriptor the process holds open
        // (Linux).
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().equals(file)) {
                    return true;
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        return false;
    }

    /** Runs the main looper (and its clock) until the condition holds while loaders and tasks work on their threads. */
    public static void settle(BooleanSupplier done) {
        // 3000 rounds of 10 ms looper time and at least 5 ms real sleep: 30 s of looper clock and
        // at least 15 s of wall time before "timed out".
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // Idling runs only main-thread work; the real sleep gives loader and task threads
                // time to progress.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
