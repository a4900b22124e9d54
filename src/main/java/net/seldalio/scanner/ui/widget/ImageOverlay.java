/*
 * Pairs a bitmap with a rotation in degrees and derives the size it takes once rotated, plus a
 * Matrix that draws it rotated about its centre. Width and height swap for odd multiples of 90
 * degrees.
 */
package net.seldalio.scanner.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import net.seldalio.scanner.util.Logs;

public class ImageOverlay {
    @SuppressWarnings("unused")
    private static final String TAG = Logs.tagFor(ImageOverlay.class);

    private Bitmap bitmap;
    private int rotation;

    public ImageOverlay(final Bitmap bm) {
        this.bitmap = bm;
        this.rotation = 0;
    }

    public ImageOverlay(final Bitmap bm, final int rotation) {
        this.bitmap = bm;
        // Only this constructor reduces the angle modulo 360, so 450 becomes 90; setRotation
        // stores its value as given.
        this.rotation = rotation % 360;
    }

    public final void setBitmap(Bitmap bm) {
        this.bitmap = bm;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    private boolean isQuarterTurn() {
        // Example: 90 and 270 give odd quotients 1 and 3, so true; 180 gives 2, so false. Integer
        // division means 100 also counts as a quarter turn.
        return ((this.rotation / 90) % 2 != 0);
    }

    public final int getDisplayWidth() {
        return isQuarterTurn() ? bitmap.getHeight() : bitmap.getWidth();
    }

    public final int getDisplayHeight() {
        return isQuarterTurn() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public final void setRotation(int r) {
        this.rotation = r;
    }

    public final int getRotation() {
        return rotation;
    }

    public final Matrix getRotationMatrix() {
        // Moves the bitmap centre to the origin, rotates, then moves to the centre of the rotated
        // bounds so the result starts at (0,0). Example: 200x100 at 90 degrees translates by
        // (-100,-50), rotates, then translates by (50,100), covering 100x200.
        Matrix imageMatrix = new Matrix();
        if (rotation != 0) {
            int cX = bitmap.getWidth() / 2;
            int cY = bitmap.getHeight() / 2;
            imageMatrix.preTranslate(-cX, -cY);
            imageMatrix.postRotate(rotation);
            int newX = this.getDisplayWidth() / 2;
            int newY = this.getDisplayHeight() / 2;
            imageMatrix.postTranslate(newX, newY);
        }
        return imageMatrix;
    }
}
