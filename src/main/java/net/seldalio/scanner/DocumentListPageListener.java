/*
 * Keeps the action bar in step with the pager: when a page becomes selected, the navigation item
 * at the same position is selected. It is the reverse of DocumentListNavigationListener.
 */
package net.seldalio.scanner;

import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;

final class DocumentListPageListener implements ViewPager.OnPageChangeListener {

    final DocumentListActivity activity;
    final ActionBar actionBar;

    DocumentListPageListener(DocumentListActivity activity, ActionBar actionBar) {
        this.activity = activity;
        this.actionBar = actionBar;
    }

    /**
     * Scroll progress and scroll state are not needed; only the final page selection is acted on.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        actionBar.setSelectedNavigationItem(position);
    }

}
