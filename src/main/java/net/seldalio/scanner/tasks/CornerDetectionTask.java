/*
 * Finds the four corners of a document in the first bitmap passed in. It detects on a downscaled
 * copy with NativeImageCore and logs the points and time taken. It replaces an implausible result
 * with the full frame, scales the corners back to the original's size and recycles the copy.
 */
package net.seldalio.scanner.tasks;

import android.graphics.Bitmap;

import net.seldalio.scanner.imagecore.NativeImageCore;
import net.seldalio.scanner.types.Point;
import net.seldalio.scanner.types.Quadrilateral;
import net.seldalio.scanner.util.BitmapUtils;
import net.seldalio.scanner.util.CallbackTask;
import net.seldalio.scanner.util.Logs;

public class CornerDetectionTask extends CallbackTask {
    private static final String TAG = Logs.tagFor(CornerDetectionTask.class);

    @Override
    protected Object doInBackground(Object[] bitmaps) {
        final Bitmap original = ((Bitmap[]) bitmaps)[0];
        // Detection runs on this copy, and the scale step below maps its coordinates back to the
        // original.
        final Bitmap bitmap = BitmapUtils.downscale(original);

        Logs.debug(TAG, "Detecting points");

        final long start = System.currentTimeMillis();

        Quadrilateral corners = NativeImageCore.getInstance().detectCorners(bitmap);

        final long elapsed = System.currentTimeMillis() - start;

        Logs.debug(TAG, "Point detection done, took: " + elapsed);

        for (int i = 0; i < 4; i++) {
            final Point point = corners.getPoint(i);

            Logs.debug(TAG, "Point " + i + " (" + point.y + "," + point.x + ")");
        }

        if (!isValidQuadrilateral(bitmap, corners))
        {
            Logs.debug(TAG, "The resulting corners are not good enought!");

            // The fallback covers the whole downscaled frame, going clockwise from top-left to
            // bottom-left.
            corners = new Quadrilateral(new Point[]{
                new Point(0.0f, 0.0f),
                new Point(bitmap.getWidth() - 1, 0.0f),
                new Point(bitmap.getWidth() - 1, bitmap.getHeight() - 1),
                new Point(0.0f, bitmap.getHeight() - 1)
            });
        }

        // One factor comes from the widths and applies to every coordinate, e.g. 4000 / 1000 gives
        // 4.0.
        corners.scale((float) original.getWidth() / bitmap.getWidth());

        // Only a separate copy is recycled; the caller still owns the original bitmap.
        if (bitmap != original) {
            bitmap.recycle();
        }

        return corners;
    }

    /**
     * Rejects corners when any edge is under 30 pixels or the area is below a tenth of the bitmap,
     * e.g. under 80000 for 1000x800.
     */
    private static boolean isValidQuadrilateral(final Bitmap bitmap, final Quadrilateral corners) {
        final double thresh = 0.1;

        // The modulo wraps index 3 back to 0, so the closing edge is checked too.
        for (int i = 0; i <= 4; i++) {
            final double d = corners.getPoint(i % 4).distanceTo(corners.getPoint((i + 1) % 4));

            if (d < 30.) {
                return false;
            }
        }

        return !(corners.getArea() < thresh * bitmap.getWidth() * bitmap.getHeight());
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
