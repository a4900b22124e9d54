package net.seldalio.scanner.ui.fragments.dialogs;

import android.content.DialogInterface;

final class AlertPositiveClickListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment fragment;

    AlertPositiveClickListener(AlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AlertDialogFragment.notifyCancelled();
    }
}
