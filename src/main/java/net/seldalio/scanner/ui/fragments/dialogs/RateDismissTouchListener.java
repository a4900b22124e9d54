/*
 * Closes the rating dialog on the first touch event its view receives, whatever the action.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

final class RateDismissTouchListener implements View.OnTouchListener {
    final RateDialogFragment fragment;
    final Dialog dialog;

    RateDismissTouchListener(RateDialogFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View source, MotionEvent event) {
        dialog.dismiss();
        // Returning true consumes the event, so the view's own touch and click handling does not
        // run for it.
        return true;
    }
}
