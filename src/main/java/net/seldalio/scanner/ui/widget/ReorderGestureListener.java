/*
 * Consumes fling gestures on a ReorderableListView while an item is being dragged. It ends the
 * drag when the fling is fast enough to the right and ends far enough across the dragged view.
 */
package net.seldalio.scanner.ui.widget;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class ReorderGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ReorderableListView view;

    ReorderGestureListener(ReorderableListView listView) {
        this.view = listView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float vX,
                                 float vY) {
        boolean fling = false;
        if (this.view.dragView != null) {
            // GestureDetector reports velocity in pixels per second, so only rightward flings
            // above 1000 count. Example: an unscrolled 300-pixel-wide drag view gives a threshold
            // of 200.
            if (vX > 1000f) {
                Rect rect = this.view.tempRect;
                this.view.dragView.getDrawingRect(rect);
                // fast fling past two thirds of the dragged view's width
                if (e2.getX() > (rect.right * 2) / 3) {
                    this.view.stopDragging();
                    this.view.onDragFlung();
                }
            }
            // Any fling during a drag is reported consumed, even one that does not end the drag.
            fling = true;
        }
        return fling;
    }
}
