/*
 * Switches the fragment's edit state to the tapped filter, updates the highlight and reprocesses
 * the preview.
 */
package net.seldalio.scanner.ui.fragments;

import android.view.View;

import net.seldalio.scanner.imagecore.filters.Filter;

final class FilterClickListener implements View.OnClickListener {
    final FilterProcessingFragment fragment;
    final Filter filter;

    FilterClickListener(FilterProcessingFragment fragment, Filter filter) {
        this.fragment = fragment;
        this.filter = filter;
    }

    @Override
    public void onClick(View v) {
        try {
            // The edit state gets a fresh instance of the same class, made through its no-argument
            // constructor; if reflection fails, the old filter and highlight stay as they were.
            fragment.editState.setFilter(filter.getClass().newInstance());
            FilterProcessingFragment.highlightSelectedFilter(fragment);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Runs even when instantiation failed, so the preview is reprocessed with whatever filter
        // is current.
        FilterProcessingFragment.runFilterTask(fragment);
    }
}
