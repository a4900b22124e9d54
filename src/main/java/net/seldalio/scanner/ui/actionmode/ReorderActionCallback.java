/*
 * Puts the sheet list fragment into reorder mode for as long as the action mode lives; the mode
 * has a title and no menu items.
 */
package net.seldalio.scanner.ui.actionmode;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.seldalio.scanner.ui.fragments.SparseSheetListFragment;
import net.seldalio.scannerfree.R;

/**
 * Action mode in which the pages of the two-pane sheet grid are reordered by dragging.
 */
public final class ReorderActionCallback implements ActionMode.Callback {
    private final SparseSheetListFragment fragment;

    public ReorderActionCallback(SparseSheetListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(R.string.docs_reorder);
        fragment.setReorderMode(true);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // No menu is inflated, so there is no item to handle.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, through the done button or back, so reorder mode ends with
        // the action mode.
        fragment.setReorderMode(false);
    }
}
