/*
 * Sends the user to the store page for the upgrade, read from a string resource, then closes the
 * prompt. A device with no app able to open the address simply gets no launch.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import net.seldalio.scannerfree.R;

final class UpgradeMarketTouchListener implements View.OnTouchListener {
    final UpgradeDialogFragment fragment;
    final Dialog dialog;

    UpgradeMarketTouchListener(UpgradeDialogFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View source, MotionEvent event) {
        // The address is read through the fragment's getString, so the fragment must still be
        // attached when the touch arrives.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.market_url)));
        try {
            fragment.startActivity(market);
        } catch (ActivityNotFoundException e) {
            // no app store on the device: nothing to upgrade in
        }
        // The dialog closes whether or not the launch succeeded, because the catch above absorbs
        // the missing-handler case.
        dialog.dismiss();
        return false;
    }
}
