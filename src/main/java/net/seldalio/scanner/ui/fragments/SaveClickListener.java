package net.seldalio.scanner.ui.fragments;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
    final FilterProcessingFragment fragment;

    SaveClickListener(FilterProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.backButton.setEnabled(false);

        fragment.eventBus.post(new FilterBackEvent(fragment));
    }
}
