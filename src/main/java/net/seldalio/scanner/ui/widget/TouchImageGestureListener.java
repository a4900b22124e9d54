/*
 * Turns gestures on a TouchImageView into pan and zoom. Drags pan only while zoomed in beyond 1x,
 * and flings are not handled. A double tap zooms in at the tap point, or back to 1x once past 2x.
 */
package net.seldalio.scanner.ui.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class TouchImageGestureListener extends GestureDetector.SimpleOnGestureListener {
    final TouchImageView view;

    TouchImageGestureListener(TouchImageView touchImageView) {
        this.view = touchImageView;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float
            distanceX, float distanceY) {
        if (view.getScale() > 1.0f) {
            // Scroll distances run opposite to the finger, hence the negation; centerImage runs
            // after every pan step.
            view.panBy(-distanceX, -distanceY);
            view.centerImage();
        }
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float
            velocityX, float velocityY) {
        return false;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        float scale = view.getScale();
        // Example: at 1.5x a double tap zooms in at the tap point; at 2.5x it returns to 1.0.
        if (scale > 2.0f) {
            view.zoomTo(1.0f);
        } else {
            view.zoomInAt(e.getX(), e.getY());
        }
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // Taps are reported consumed with no action taken.
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }
}
