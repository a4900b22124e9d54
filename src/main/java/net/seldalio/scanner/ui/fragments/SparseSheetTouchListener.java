/*
 * Starts drag-to-reorder when a touch goes down on the sparse sheet grid. It finds the item under
 * the finger and gives every visible child a new SparseSheetDragListener. It then starts a system
 * drag of that child, with its position as plain-text clip data and the view itself as local state
 * for the drop handler. It always returns false, so the grid still handles the touch for scrolling
 * and clicks.
 */
package net.seldalio.scanner.ui.fragments;

import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

final class SparseSheetTouchListener implements View.OnTouchListener {

    final SparseSheetListFragment fragment;

    SparseSheetTouchListener(SparseSheetListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            GridView grid = (GridView) view;
            int dragPosition = grid.pointToPosition((int) event.getX(), (int) event.getY());
            // pointToPosition returns a negative value (INVALID_POSITION) when the touch misses
            // every item, so no drag starts then.
            if (dragPosition >= 0) {
                // Make every visible item a drop target
                for (int index = 0, count = grid.getChildCount(); index < count; ++index) {
                    grid.getChildAt(index).setOnDragListener(new SparseSheetDragListener(this));
                }

                // Children are indexed from the first visible item: adapter position 12 with first
                // visible position 9 gives child 3.
                View draggable = grid.getChildAt(dragPosition - grid.getFirstVisiblePosition());
                SheetViewHolder holder = (SheetViewHolder) draggable.getTag();
                draggable.startDrag(
                        ClipData.newPlainText("DragData", "" + holder.position),
                        new View.DragShadowBuilder(draggable),
                        draggable,
                        0);
            }
        }
        return false;
    }
}
