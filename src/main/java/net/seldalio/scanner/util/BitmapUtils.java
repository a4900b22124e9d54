package net.seldalio.scanner.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.IOException;

public final class BitmapUtils {

    /** Longest side of the copy the corners are detected on */
    private static final int DETECTION_SIZE = 512;

    private static final int MICRO_THUMB_SIZE = 96;

    private BitmapUtils() {
    }

    /**
     * Rotates clockwise by the given degrees (negative: counter-clockwise).
     * The source is recycled when a new bitmap is returned.
     */
    public static Bitmap rotate(Bitmap b, int degrees) {
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
            Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            if (rotated != b) {
                b.recycle();
                b = rotated;
            }
        }
        return b;
    }

    /** A mutable copy in the given config, rotated clockwise by the given degrees. */
    public static Bitmap createBitmap(Bitmap src, int degrees, Bitmap.Config config) {
        return rotate(src.copy(config, true), degrees);
    }

    /** The EXIF orientation of a JPEG file in degrees clockwise (0 if none or unreadable). */
    public static int exifRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The image's size in outWidth/outHeight, without decoding its pixels. */
    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /** Decode options with the largest power-of-two sample that keeps the short side at least minSize. */
    public static BitmapFactory.Options getScaledOptions(String path, int minSize) {
        BitmapFactory.Options bounds = decodeBounds(path);
        return sampled(Math.min(bounds.outWidth, bounds.outHeight), minSize);
    }

    /** Decode options with the largest power-of-two sample that keeps the long side at least size. */
    public static BitmapFactory.Options sampleOptions(String path, int size) {
        BitmapFactory.Options bounds = decodeBounds(path);
        return sampled(Math.max(bounds.outWidth, bounds.outHeight), size);
    }

    private static BitmapFactory.Options sampled(int side, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        return options;
    }

    /** A copy whose longest side is DETECTION_SIZE; the bitmap itself if it is not larger. */
    public static Bitmap downscale(Bitmap src) {
        int longest = Math.max(src.getWidth(), src.getHeight());
        if (longest <= DETECTION_SIZE) {
            return src;
        }
        float scale = (float) DETECTION_SIZE / longest;
        return Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * scale), Math.round(src.getHeight() * scale), true);
    }

    /** A new square list icon of the thumbnail. */
    public static Bitmap toMicroThumbnail(Bitmap src) {
        Bitmap thumb = Bitmap.createBitmap(MICRO_THUMB_SIZE, MICRO_THUMB_SIZE, Bitmap.Config.ARGB_8888);
        new Canvas(thumb).drawBitmap(src, null, new Rect(0, 0, MICRO_THUMB_SIZE, MICRO_THUMB_SIZE), new Paint(Paint.FILTER_BITMAP_FLAG));
        return thumb;
    }
}
