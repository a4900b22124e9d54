/*
 * Turns an action-bar navigation choice into the list fragment's show mode. Item id 1 selects mode
 * 1, any other id selects mode 0, and the position is ignored.
 */
package net.seldalio.scanner;

import com.actionbarsherlock.app.ActionBar;

import net.seldalio.scanner.ui.fragments.DocumentListFragmentBase;

final class DocumentListNavigationFragmentListener implements ActionBar.OnNavigationListener {
    final DocumentListActivity activity;
    final DocumentListFragmentBase fragment;

    DocumentListNavigationFragmentListener(DocumentListActivity activity, DocumentListFragmentBase fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        fragment.setShowMode(itemId == 1L ? 1 : 0);

        // Returning true marks the selection as handled.
        return true;
    }

}
