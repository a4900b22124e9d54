/*
 * Moves the document list's pager to the page whose index equals the selected navigation position,
 * so navigation items and pages must be in the same order.
 */
package net.seldalio.scanner;

import com.actionbarsherlock.app.ActionBar;

final class DocumentListNavigationListener implements ActionBar.OnNavigationListener {
    final DocumentListActivity activity;

    DocumentListNavigationListener(DocumentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        activity.pager.setCurrentItem(itemPosition);

        return true;
    }

}
