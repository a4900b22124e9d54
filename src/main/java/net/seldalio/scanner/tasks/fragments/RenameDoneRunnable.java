/*
 * After a rename, notifies content observers of the document's URI so they can reload, then calls
 * dismissFragment; it needs an attached activity for the content resolver.
 */
package net.seldalio.scanner.tasks.fragments;

import net.seldalio.scanner.model.DocumentColumns;

final class RenameDoneRunnable implements Runnable {
    final RenameDialogListener dialogListener;

    RenameDoneRunnable(RenameDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public final void run() {
        dialogListener.fragment.getActivity().getContentResolver().notifyChange(DocumentColumns.documentUri(dialogListener.fragment.documentId), null);
        dialogListener.fragment.dismissFragment();
    }
}
