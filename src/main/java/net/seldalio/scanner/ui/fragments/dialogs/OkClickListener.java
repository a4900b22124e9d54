/*
 * Button handler for the OK dialog that only closes it; it reports no result and does not use the
 * stored fragment.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
    final OkDialogFragment fragment;

    OkClickListener(OkDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
