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

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        actionBar.setSelectedNavigationItem(i);
    }

}
