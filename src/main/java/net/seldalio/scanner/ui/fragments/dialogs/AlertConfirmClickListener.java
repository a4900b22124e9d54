/*
 * Confirm button handler for the alert dialog: it closes the dialog, then reports the confirmation
 * through a static hook on AlertDialogFragment.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.content.DialogInterface;

final class AlertConfirmClickListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment fragment;

    AlertConfirmClickListener(AlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The hook is static, so the stored fragment reference plays no part in the result.
        AlertDialogFragment.notifyConfirmed();
    }
}
