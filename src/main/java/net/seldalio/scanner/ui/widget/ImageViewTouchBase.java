/*
 * Draws its overlay through two matrices: a base matrix that rotates the overlay and fits it
 * centred into the view, and a supplementary matrix with the user's zoom and pan on top. Setting
 * an image before the view has a width waits for the next layout. Each layout refits the base
 * matrix and keeps the zoom. Zooming is capped per image, recentres the image and posts the scale
 * on the host activity's bus.
 */
package net.seldalio.scanner.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.seldalio.scanner.ui.ScannerBaseActivity;

/**
 * An ImageView that shows an {@link ImageOverlay} fitted into the view (the base matrix) and lets it be zoomed and
 * panned (the supplementary matrix). Zoom changes are posted as {@link ZoomEvent}s on the app's bus.
 */
public abstract class ImageViewTouchBase extends ImageView {
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private ImageOverlay imageOverlay = new ImageOverlay(null);
    private Runnable onLayoutRunnable;
    private float maxZoom = 1f;

    public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the most recent deferred set survives, since each early call replaces this field.
        Runnable pending = onLayoutRunnable;
        if (pending != null) {
            onLayoutRunnable = null;
            pending.run();
        }
        if (imageOverlay.getBitmap() != null) {
            fitBaseMatrix(imageOverlay);
            setImageMatrix(getDisplayMatrix());
        }
    }

    public final ImageOverlay getImageOverlay() {
        return imageOverlay;
    }

    /**
     * Shows an image, fitted into the view; before the view has a size this waits for the layout.
     */
    public void setImageOverlay(ImageOverlay overlay, boolean resetZoom) {
        if (getWidth() <= 0) {
            onLayoutRunnable = new ImageSetRunnable(this, overlay, resetZoom);
            return;
        }
        imageOverlay = overlay;
        if (overlay.getBitmap() != null) {
            fitBaseMatrix(overlay);
            // A 4000 by 3000 overlay in a 1000 by 800 view gives ratios 4 and 3.75, so maxZoom is
            // 16; it is never below 1.
            maxZoom = Math.max(1f, 4f * Math.max((float) overlay.getDisplayWidth() / getWidth(),
                    (float) overlay.getDisplayHeight() / getHeight()));
        } else {
            baseMatrix.reset();
        }
        super.setImageBitmap(overlay.getBitmap());
        if (resetZoom) {
            // Without a reset, the previous zoom and pan carry over to the new image.
            suppMatrix.reset();
        }
        setImageMatrix(getDisplayMatrix());
    }

    public final void setImageBitmap(Bitmap bitmap, boolean resetZoom) {
        setImageOverlay(new ImageOverlay(bitmap), resetZoom);
    }

    public final void clearImage() {
        setImageOverlay(new ImageOverlay(null), true);
    }

    public final float getScale() {
        suppMatrix.getValues(matrixValues);
        // Only the supplementary matrix is read, so 1 means the fitted size.
        return matrixValues[Matrix.MSCALE_X];
    }

    public final void zoomTo(float scale, float centerX, float centerY) {
        // Only the upper bound is clamped; zooming from 2 to 8 applies a factor of 4 about the
        // centre point.
        scale = Math.min(scale, maxZoom);
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        centerImage();
        ((ScannerBaseActivity) getContext()).bus.post(new ZoomEvent(scale));
    }

    public final void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    public final void zoomInAt(float x, float y) {
        zoomTo(getScale() * 2f, x, y);
    }

    public final void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        // Unlike zoomTo, panning does not recentre, so the edges are not pulled back here.
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * Centres the image where it is smaller than the view, and keeps its edges at the view's edges elsewhere.
     */
    public final void centerImage() {
        Bitmap bitmap = imageOverlay.getBitmap();
        if (bitmap != null) {
            RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            getDisplayMatrix().mapRect(rect);
            suppMatrix.postTranslate(centerDelta(rect.left, rect.right, getWidth()),
                    centerDelta(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(getDisplayMatrix());
    }

    private static float centerDelta(float start, float end, int size) {
        if (end - start < size) {
            // An image spanning 100 to 500 in a 1000-wide view gives 300 minus 100, which is 200,
            // moving it to span 300 to 700.
            return (size - (end - start)) / 2f - start;
        }
        // A gap on one side is closed: start 50 and end 1550 in 1000 give -50, and an image
        // covering both edges stays put.
        return start > 0 ? -start : end < size ? size - end : 0f;
    }

    private void fitBaseMatrix(ImageOverlay overlay) {
        float width = overlay.getDisplayWidth(), height = overlay.getDisplayHeight();
        // A 300 by 200 overlay in a 1000 by 800 view fits at 3.33 and 4, is capped at 2 to 600 by
        // 400, and is offset 200 on each axis.
        float scale = Math.min(Math.min(getWidth() / width, getHeight() / height), 2f);
        baseMatrix.set(overlay.getRotationMatrix());
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
    }

    /**
     * The base matrix comes first, so zoom and pan act in view coordinates; the same Matrix object
     * is overwritten on each call.
     */
    private Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }
}
