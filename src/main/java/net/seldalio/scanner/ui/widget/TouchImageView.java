/*
 * Image view whose touches feed both a GestureDetector and a ScaleGestureDetector through
 * TouchImageViewListener. TouchImageGestureListener handles pan and double tap, and
 * TouchImageScaleListener receives pinch gestures.
 */
package net.seldalio.scanner.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

import net.seldalio.scanner.util.Logs;

public class TouchImageView extends ImageViewTouchBase {
    @SuppressWarnings("unused")
    private static final String TAG = Logs.tagFor(TouchImageView.class);

    /**
     * Package-visible so TouchImageViewListener can reach them; field initialisers run after the
     * super constructor and before setOnTouchListener below.
     */
    ScaleGestureDetector scaleDetector = new ScaleGestureDetector(
            getContext(), new TouchImageScaleListener(this));
    GestureDetector gestureDetector = new GestureDetector(getContext(),
            new TouchImageGestureListener(this));

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        setOnTouchListener(new TouchImageViewListener(this));
    }
}
