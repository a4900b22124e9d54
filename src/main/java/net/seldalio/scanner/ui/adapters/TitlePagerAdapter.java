package net.seldalio.scanner.ui.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.seldalio.scanner.ui.fragments.CompactDocumentListFragment;

/**
 * Creates the document list fragments and titles for a view pager.
 */
public class TitlePagerAdapter extends FragmentPagerAdapter {
    private String[] titles;

    /**
     * Page count and titles both come from this array, so every position the pager asks for must
     * be a valid index into it.
     */
    public TitlePagerAdapter(final FragmentManager fm, final String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(final int position) {
        CompactDocumentListFragment fragment = new CompactDocumentListFragment();
        Bundle args = new Bundle();
        // Page 1 shows starred documents only, every other page shows all documents
        args.putInt("show_mode", position == 1 ? 1 : 0);
        // DocumentListFragmentBase reads show_mode from these arguments only on its first list
        // load.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return titles[position];
    }

}
