/*
 * Turns a horizontal swipe on a compact sheet row into a flip of that row's ViewFlipper, and a
 * plain tap into opening the sheet. ACTION_DOWN records the start x and resets the fragment's
 * shared dragging and reorderEnabled flags. CompactSheetLongClickListener reads those flags to
 * decide whether a long press may start a list drag. On UP or CANCEL with no drag under way, a
 * travel of at least 100 pixels picks the slide direction and shows the next child. A shorter
 * travel on UP opens the sheet when the first child is showing.
 */
package net.seldalio.scanner.ui.fragments;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import net.seldalio.scanner.util.Logs;

final class CompactSheetFlingListener implements View.OnTouchListener {

    final CompactSheetListFragment fragment;
    private float downX;

    CompactSheetFlingListener(CompactSheetListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean result = false;
        View actualView;
        // A RelativeLayout that receives the touch is taken to sit two levels inside the flipper,
        // so its grandparent is used; any other view is treated as the flipper itself.
        if (view instanceof RelativeLayout) {
            actualView = (View) view.getParent().getParent();
        } else {
            actualView = view;
        }
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            fragment.dragging = false;
            fragment.reorderEnabled = true;
        } else if (
                (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) &&
                !fragment.dragging) {
            ViewFlipper flipper = (ViewFlipper) actualView;
            float upX = event.getX();
            boolean consumed = false;
            float dist = Math.abs(upX - downX);
            // Direction comes from the sign and the size from the distance: down at 50 and up at
            // 180 gives 130, a right slide; up at 120 gives 70, too short to flip.
            if (dist >= 100.0f && upX > downX) {
                // The animations are shared by all rows, so a start time of -1
                // (Animation.START_ON_FIRST_FRAME) makes each one start fresh on its next frame
                // instead of reusing an earlier start time.
                fragment.slideInRightAnim.setStartTime(-1L);
                fragment.slideOutRightAnim.setStartTime(-1L);
                flipper.setInAnimation(fragment.slideInRightAnim);
                flipper.setOutAnimation(fragment.slideOutRightAnim);
                consumed = true;
            } else if (dist >= 100.0f && upX <= downX) {
                fragment.slideInLeftAnim.setStartTime(-1L);
                fragment.slideOutLeftAnim.setStartTime(-1L);
                flipper.setInAnimation(fragment.slideInLeftAnim);
                flipper.setOutAnimation(fragment.slideOutLeftAnim);
                consumed = true;
            }
            Logs.debug(CompactSheetListFragment.TAG, "Fling dist: " + dist);
            if (consumed) {
                // Clearing reorderEnabled means a long click that still fires after this flip
                // cannot start a drag.
                fragment.reorderEnabled = false;
                // the row never sees this ACTION_UP: its pending long press would start a drag
                view.cancelLongPress();
                // Other rows are reset before this flipper advances, so the fragment is handed the
                // flipper that is about to change.
                fragment.resetFlippedRows(flipper);
                flipper.showNext();
                result = true;
            } else if (event.getAction() != MotionEvent.ACTION_CANCEL && flipper.getDisplayedChild() == 0) {
                String sheetId = ((SheetViewHolder) actualView.getTag()).sheetId;
                Logs.debug(CompactSheetListFragment.TAG, "Opening " + sheetId);
                fragment.openSheet(sheetId);
            }
        }
        return result;
    }
}
