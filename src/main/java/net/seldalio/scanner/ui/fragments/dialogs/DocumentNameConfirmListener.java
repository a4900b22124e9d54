/*
 * Confirm button handler for the document name dialog: it closes the dialog and passes the text in
 * the fragment's edit field to the static confirm hook.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.content.DialogInterface;

final class DocumentNameConfirmListener implements DialogInterface.OnClickListener {
    final DocumentNameDialogFragment fragment;

    DocumentNameConfirmListener(DocumentNameDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The text goes through exactly as typed, with no trimming, so an empty field yields an
        // empty string.
        DocumentNameDialogFragment.notifyConfirmed(fragment.editText.getText().toString());
    }
}
