/*
 * Document list that keeps exactly one row marked as activated. selectedPosition starts at 0, so
 * the first row is activated until the user clicks another.
 */
package net.seldalio.scanner.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

import net.seldalio.scannerfree.R;

public class SparseDocumentListFragment extends DocumentListFragmentBase {
    private int selectedPosition;

    @Override
    public final int getItemLayout() {
        return R.layout.sparse_list_documents_item;
    }

    @Override
    public final void onItemBound(View view, int position) {
        // Rows are reused while scrolling, so each bind sets the activated state from the adapter
        // position.
        view.setActivated(selectedPosition == position);
    }

    @Override
    protected final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        selectedPosition = position;
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Converts child index to adapter position; for example, with first visible position
            // 10, child 2 is position 12.
            int offset = parent.getFirstVisiblePosition() + i;
            View childView = parent.getChildAt(i);
            childView.setActivated(selectedPosition == offset);
        }
    }
}
