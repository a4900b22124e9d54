/*
 * Drop-target listener that SparseSheetTouchListener puts on each visible grid cell when a drag
 * begins. It accepts drag start and location events and highlights a cell while the drag is over
 * it. The highlight is cleared when the drag exits the cell or ends. A drop on a different cell
 * moves the dragged sheet to that cell's place through DocumentColumns.moveSheet.
 */
package net.seldalio.scanner.ui.fragments;

import android.view.DragEvent;
import android.view.View;

import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scannerfree.R;

final class SparseSheetDragListener implements View.OnDragListener {

    final SparseSheetTouchListener touchListener;

    SparseSheetDragListener(SparseSheetTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public final boolean onDrag(View view, DragEvent event) {
        boolean consumed = false;
        switch (event.getAction()) {
            // Returning true for ACTION_DRAG_STARTED is what keeps this view receiving the later
            // events of the same drag.
            case DragEvent.ACTION_DRAG_STARTED:
            case DragEvent.ACTION_DRAG_LOCATION:
                consumed = true;
                break;
            case DragEvent.ACTION_DROP:
                // The local state is the dragged view given to startDrag. A drop back onto that
                // same cell returns false and changes nothing.
                if (event.getLocalState() != view) {
                    SheetViewHolder source = (SheetViewHolder) ((View) event.getLocalState()).getTag();
                    SheetViewHolder destination = (SheetViewHolder) view.getTag();
                    Logs.debug(SparseSheetListFragment.TAG, "Dragging " + source.position + " to " + destination.position);
                    // Grid positions are 0-based and sheet ordinals are 1-based, so dragging from
                    // position 0 to position 3 moves ordinal 1 to ordinal 4.
                    DocumentColumns.moveSheet(
                            touchListener.fragment.getActivity().getContentResolver(),
                            touchListener.fragment.documentId,
                            source.position + 1, // ordinal position starts at 1, not 0
                            destination.position + 1);
                    consumed = true;
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // Resource id 0 removes the highlight background.
                view.setBackgroundResource(0);
                consumed = true;
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                view.setBackgroundResource(R.drawable.abs__ab_solid_light_holo);
                consumed = true;
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                view.setBackgroundResource(0);
                consumed = true;
                break;
            default:
                break;
        }
        return consumed;
    }
}
