package net.seldalio.scanner.ui.widget;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom of a {@link TouchImageView}, about the pinch's focus and never below the fitted size.
 */
final class TouchImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final TouchImageView view;

    TouchImageScaleListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // Clamped at 1: at scale 1.2 a factor of 0.5 gives 1, not 0.6.
        view.zoomTo(Math.max(1f, view.getScale() * detector.getScaleFactor()), detector.getFocusX(),
                detector.getFocusY());
        // Returning true makes the next factor relative to this event.
        return true;
    }
}
