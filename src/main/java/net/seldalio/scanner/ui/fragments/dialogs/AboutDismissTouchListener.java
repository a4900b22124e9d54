/*
 * Closes the about dialog as soon as the view it is attached to reports a touch event of any kind.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

final class AboutDismissTouchListener implements View.OnTouchListener {
    final AboutDialogFragment fragment;
    final Dialog dialog;

    AboutDismissTouchListener(AboutDialogFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View source, MotionEvent event) {
        dialog.dismiss();
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs after the dismissal.
        return false;
    }
}
