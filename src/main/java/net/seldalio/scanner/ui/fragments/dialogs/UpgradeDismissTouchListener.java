/*
 * Closes the upgrade prompt on the first touch event its "not now" view receives.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

final class UpgradeDismissTouchListener implements View.OnTouchListener {
    final UpgradeDialogFragment fragment;
    final Dialog dialog;

    UpgradeDismissTouchListener(UpgradeDialogFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View source, MotionEvent event) {
        dialog.dismiss();
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }
}
