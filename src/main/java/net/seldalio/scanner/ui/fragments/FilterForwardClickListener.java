/*
 * Handles the forward button by disabling it, so repeated taps post only one event, and then posts
 * a FilterForwardEvent on the fragment's event bus.
 */
package net.seldalio.scanner.ui.fragments;

import android.view.View;

final class FilterForwardClickListener implements View.OnClickListener {
    final FilterProcessingFragment fragment;

    FilterForwardClickListener(FilterProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.forwardButton.setEnabled(false);

        fragment.eventBus.post(new FilterForwardEvent(fragment));
    }
}
