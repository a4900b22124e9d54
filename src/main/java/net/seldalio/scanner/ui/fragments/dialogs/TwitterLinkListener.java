/*
 * Opens a profile page whose address is stored in a string resource, using a view intent for the
 * system to resolve.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.seldalio.scannerfree.R;

final class TwitterLinkListener implements View.OnClickListener {
    final AboutDialogFragment fragment;

    TwitterLinkListener(AboutDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View source) {
        // With ACTION_VIEW, the system picks whichever installed app handles the parsed address.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.twitter_profile_url)));
        fragment.startActivity(browser);
    }
}
