/*
 * Cancel button handler for the document name dialog: it closes the dialog and reports the
 * cancellation through a static hook on DocumentNameDialogFragment.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.content.DialogInterface;

final class DocumentNameCancelListener implements DialogInterface.OnClickListener {
    final DocumentNameDialogFragment fragment;

    DocumentNameCancelListener(DocumentNameDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        DocumentNameDialogFragment.notifyCancelled();
    }
}
