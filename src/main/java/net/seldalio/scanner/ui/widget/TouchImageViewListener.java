/*
 * Sends each touch event to the view's gesture detector and then its scale detector, and always
 * returns true so the view keeps receiving the gesture's later events.
 */
package net.seldalio.scanner.ui.widget;

import android.view.MotionEvent;
import android.view.View;

final class TouchImageViewListener implements View.OnTouchListener {
    final TouchImageView view;

    TouchImageViewListener(TouchImageView ti) {
        this.view = ti;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        this.view.gestureDetector.onTouchEvent(event);
        this.view.scaleDetector.onTouchEvent(event);
        return true;
    }
}
