/*
 * Lets one row of a ListView be dragged up or down and reports the drop as a pair of adapter
 * positions to the ItemMoveListener. startDrag records the row's position as both the start and
 * the current position. While a row is held, the list takes touch events from its children. Each
 * move shifts the row by translation so its centre follows the finger, and updates dragPosition to
 * the row under the finger. Release reports the move only if the position changed; cancel,
 * resetState and onDragFlung drop the drag without reporting.
 */
package net.seldalio.scanner.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to another position. The drop is reported to the ItemMoveListener.
 */
public class ReorderableListView extends ListView {
    /**
     * The held row, or null when no drag is active; a non-null value is what makes the list
     * intercept and consume touches.
     */
    View dragView;
    final Rect tempRect = new Rect();
    /**
     * Adapter position of the row under the finger at the last move; INVALID_POSITION outside a
     * drag.
     */
    int dragPosition;
    private int startPosition;
    private ItemMoveListener itemMoveListener;
    private final GestureDetector gestureDetector;

    public ReorderableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ReorderGestureListener(this));
    }

    /**
     * The height every bound row gets back after a drag.
     */
    public int getRowsHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setItemMoveListener(ItemMoveListener listener) {
        itemMoveListener = listener;
    }

    public void resetState() {
        stopDragging();
        startPosition = dragPosition = INVALID_POSITION;
    }

    /**
     * Starts dragging the given row; the following touch events move it.
     */
    public void startDrag(View row) {
        // Ends any earlier drag first, so that row's translation is undone before a new row is
        // taken.
        resetState();
        startPosition = dragPosition = getPositionForView(row);
        // A view with no bound position gets INVALID_POSITION, and then no drag starts and
        // dragView stays null.
        if (startPosition != INVALID_POSITION) {
            dragView = row;
        }
    }

    void stopDragging() {
        if (dragView != null) {
            // The row was only ever moved by translation, so zeroing it puts the row back in its
            // laid-out place.
            dragView.setTranslationY(0f);
        }
        dragView = null;
    }

    // A flung row is dropped nowhere.
    void onDragFlung() {
        resetState();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The gesture detector is fed every event, whether or not a drag is active.
        gestureDetector.onTouchEvent(ev);
        if (dragView == null) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Example: a row laid out from top 100 to bottom 160 has its centre at 130, so
                // with the finger at y 200 it is shifted by 70. getTop and getBottom ignore
                // translation, so each move measures from the layout place.
                dragView.setTranslationY(y - (dragView.getTop() + dragView.getBottom()) / 2);
                // Only a child whose bounds contain y sets the position; if y is above or below
                // every child, dragPosition keeps its last value.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (y >= child.getTop() && y < child.getBottom()) {
                        dragPosition = getFirstVisiblePosition() + i;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Copied first because resetState sets both positions back to INVALID_POSITION.
                int from = startPosition;
                int to = dragPosition;
                resetState();
                // A cancel, or a drop on the starting row, reports nothing.
                if (ev.getAction() == MotionEvent.ACTION_UP && from != to && itemMoveListener != null) {
                    itemMoveListener.onMove(from, to);
                }
                break;
        }
        return true;
    }
}
