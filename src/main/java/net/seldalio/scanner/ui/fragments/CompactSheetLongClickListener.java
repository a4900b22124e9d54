/*
 * Starts a list drag on long press only while the fling listener has left reorderEnabled set. It
 * also sets dragging, so that listener skips its flip and open handling when the finger lifts.
 */
package net.seldalio.scanner.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

final class CompactSheetLongClickListener implements View.OnLongClickListener {

    final CompactSheetListFragment fragment;

    CompactSheetLongClickListener(CompactSheetListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onLongClick(View view) {
        boolean consumed = false;
        if (fragment.reorderEnabled) {
            fragment.dragging = true;
            // A synthetic ACTION_DOWN at (0,0) is fed to the list before startDrag, so the list's
            // own touch handling has seen a down event.
            MotionEvent pseudoEvent = MotionEvent.obtain(1L, 1L, MotionEvent.ACTION_DOWN, 0.0F, 0.0F, 0);
            fragment.listView.onTouchEvent(pseudoEvent);
            fragment.listView.startDrag(view);
            // Clearing the flag stops a second long press from starting another drag before the
            // next ACTION_DOWN sets it again.
            fragment.reorderEnabled = false;
            consumed = true;
        }
        return consumed;
    }
}
