/*
 * Closes the rating dialog and opens the store address it was given in a view intent. If no app
 * can handle that intent, the failure is swallowed.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

final class RateLinkTouchListener implements View.OnTouchListener {
    final RateDialogFragment fragment;
    final Dialog dialog;
    /**
     * The caller supplies this store address; it is not read from resources.
     */
    final String url;

    RateLinkTouchListener(RateDialogFragment fragment, Dialog dialog, String url) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.url = url;
    }

    @Override
    public final boolean onTouch(View source, MotionEvent event) {
        // Dismissal comes first, so the dialog closes even when no handler exists for the intent.
        dialog.dismiss();
        Intent playStore = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            fragment.startActivity(playStore);
        } catch (ActivityNotFoundException e) {
            // no app store on the device: nothing to rate in
        }
        // Returning false leaves the touch unconsumed, so the view's own handling continues.
        return false;
    }
}
