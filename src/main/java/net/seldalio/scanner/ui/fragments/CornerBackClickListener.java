/*
 * On a back click, the button is disabled so further taps post nothing more, and a
 * CornersBackEvent carrying the fragment is posted on its event bus.
 */
package net.seldalio.scanner.ui.fragments;

import android.view.View;

final class CornerBackClickListener implements View.OnClickListener {

    final CornerProcessingFragment fragment;

    CornerBackClickListener(CornerProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.backButton.setEnabled(false);
        fragment.eventBus.post(new CornersBackEvent(fragment));
    }
}
