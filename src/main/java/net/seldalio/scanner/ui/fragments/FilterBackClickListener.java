/*
 * Handles the back button by disabling it, so repeated taps post only one event, and then posts a
 * FilterBackEvent on the fragment's event bus.
 */
package net.seldalio.scanner.ui.fragments;

import android.view.View;

final class FilterBackClickListener implements View.OnClickListener {
    final FilterProcessingFragment fragment;

    FilterBackClickListener(FilterProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.backButton.setEnabled(false);

        fragment.eventBus.post(new FilterBackEvent(fragment));
    }
}
