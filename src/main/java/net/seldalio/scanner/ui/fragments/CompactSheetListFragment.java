/*
 * Shows the sheets of one document as rows that flip between a front page and a tray of edit,
 * delete and share buttons, and can be reordered. onCreateView finds the reorderable list and
 * hooks up the reorder listener. onActivityCreated then loads the four slide animations. As rows
 * are created and bound, the fragment gives them its shared touch, long-click and click listeners
 * and returns flipped rows to the front page. The listener objects are built with this fragment
 * and can reach its package-visible fields such as listView and the animations.
 */
package net.seldalio.scanner.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListAdapter;
import android.widget.ViewFlipper;

import net.seldalio.scanner.SheetViewActivity;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.ui.widget.ItemMoveListener;
import net.seldalio.scanner.ui.widget.ReorderableListView;
import net.seldalio.scannerfree.R;

/**
 * List fragment that handles swipes, reordering and editing actions for the sheet list.
 */
public class CompactSheetListFragment extends SheetListFragmentBase {
    static final String TAG = Logs.tagFor(CompactSheetListFragment.class);
    /**
     * Each listener is created once per fragment and shared by every row, so it receives this
     * fragment rather than a row.
     */
    private ItemMoveListener reorderListener = new SheetReorderListener(this);
    private View.OnLongClickListener longClickListener = new CompactSheetLongClickListener(this);
    private View.OnTouchListener touchListener = new CompactSheetFlingListener(this);
    private View.OnClickListener clickListener = new PopunderActionListener(this);
    /**
     * Set in onCreateView, so it is null before the view exists.
     */
    ReorderableListView listView;
    /**
     * The four animations stay null until onActivityCreated loads them.
     */
    Animation slideOutRightAnim;
    Animation slideOutLeftAnim;
    Animation slideInRightAnim;
    Animation slideInLeftAnim;
    String selectedSheetId;
    protected boolean dragging;
    protected boolean reorderEnabled;

    /**
     * Opens a sheet of the current document in the sheet viewer.
     */
    final void openSheet(final String sheetId) {
        // The sheet viewer gets both the sheet id and the id of the document whose sheets are
        // listed; documentId is supplied by the base class.
        Intent intent = new Intent(getActivity(), SheetViewActivity.class);
        intent.putExtra("sheet_id", sheetId);
        intent.putExtra("document_id", documentId);
        startActivity(intent);
    }

    @Override
    public final int getItemLayout() {
        return R.layout.sheet_list_row;
    }

    @Override
    public final void bindCursor(final Cursor cursor) {
    }

    @Override
    public final void onRowBound(final View view) {
        // Rows come from R.layout.sheet_list_row and are assumed to be ViewFlippers; a recycled
        // row may still show its tray from an earlier use.
        ViewFlipper flipper = (ViewFlipper) view;
        if (flipper.getDisplayedChild() != 0) {
            // Clearing the animations makes the reset jump straight to the front page instead of
            // playing a slide while the list scrolls.
            flipper.setInAnimation(null);
            flipper.setOutAnimation(null);
            flipper.showNext();
        }

        // Stretch the view to the combined height of the rows.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A row that has not been attached to a parent yet can have no layout params, and then it
        // is left at its inflated size.
        if (params != null) {
            params.height = listView.getRowsHeight();
            view.setLayoutParams(params);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void applyAdapter(final ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Set all visible rows to the front page.
     */
    protected final void resetFlippedRows(final ViewFlipper flipper) {
        // Rows are only reset when the given row is on its front page; a call for a row that is
        // already flipped changes nothing.
        if (flipper.getDisplayedChild() == 0) {
            int firstVisible = listView.getFirstVisiblePosition();
            int lastVisible = listView.getLastVisiblePosition();
            // Reset flipped views
            int size = lastVisible - firstVisible + 1;
            for (int i = 0; i < size; i++) {
                View row = listView.getChildAt(i);
                // Non-flipper children, such as headers, are skipped.
                if (row == null || !(row instanceof ViewFlipper)) {
                    continue;
                }
                ViewFlipper item = (ViewFlipper) row;
                if (item.getDisplayedChild() != 0) {
                    // Disable the animator so the flipper instantly appears on the front page
                    item.setInAnimation(null);
                    item.setOutAnimation(null);
                    // showNext advances the flipper and wraps from its last child to the first, so
                    // a row with two pages returns to its front page.
                    item.showNext();
                }

            }
        }
    }

    @Override
    public final void onRowCreated(final View view) {
        // Set the touch and click listeners for the tray buttons
        view.setOnTouchListener(touchListener);
        view.setOnLongClickListener(longClickListener);
        if (view != null && view instanceof ViewFlipper) {
            // The four tray buttons get the same click handler, which tells them apart by view,
            // and the touch listener so swipes that start on a button still reach it.
            int[] ids = {
                    R.id.popunder_action_edit_delegate,
                    R.id.popunder_action_delete_delegate,
                    R.id.popunder_action_share_pdf_delegate,
                    R.id.popunder_action_share_jpeg_delegate,
            };
            for (int i = 0; i < ids.length; i++) {
                View v = view.findViewById(ids[i]);
                v.setOnClickListener(clickListener);
                v.setOnTouchListener(touchListener);
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Load animations
        slideOutRightAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right_with_fade);
        slideOutLeftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_with_fade);
        slideInRightAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right_with_fade);
        slideInLeftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_with_fade);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sheet_list, container, false);

        listView = (ReorderableListView) view.findViewById(android.R.id.list);

        // The list's state is reset for each newly inflated view before the reorder listener is
        // attached.
        listView.resetState();
        listView.setItemMoveListener(reorderListener);

        return view;
    }
}
