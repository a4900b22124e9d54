/*
 * Forwards each touch event on the view it is attached to into the static
 * CornersImageView.handleTouch with the stored CornersImageView, returning its consumed flag.
 */
package net.seldalio.scanner.ui.widget;

import android.view.MotionEvent;
import android.view.View;

final class CornersTouchListener implements View.OnTouchListener {
    final CornersImageView view;

    CornersTouchListener(CornersImageView v) {
        this.view = v;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return CornersImageView.handleTouch(this.view, event);
    }
}
