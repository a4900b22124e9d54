/*
 * Closes the document action dialog and forwards the tapped entry to the listener that
 * CommonDialogFragment holds in a static field.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.content.DialogInterface;

final class DocumentActionClickListener implements DialogInterface.OnClickListener {
    final DocumentActionDialogFragment fragment;

    DocumentActionClickListener(DocumentActionDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The index is always 0 and the tapped position goes in as the item, boxed to Integer;
        // tapping the third entry sends (0, 2).
        CommonDialogFragment.listener.onDialogResult(0, which);
    }
}
