/*
 * Turns the save dialog's answer into a document name; only button 0 saves.
 */
package net.seldalio.scanner.tasks.fragments;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.seldalio.scanner.ui.fragments.dialogs.DialogResultListener;

final class SaveNameDialogListener implements DialogResultListener {
    final DocumentSaveFragment fragment;

    SaveNameDialogListener(DocumentSaveFragment documentSaveFragment) {
        fragment = documentSaveFragment;
    }

    @Override
    public final boolean onDialogResult(int which, Object name) {
        if (which != 0) {
            return true;
        }
        // An empty or missing name becomes "Document " plus today's date, written as full month
        // name, two-digit day and four-digit year in the default locale. A blank but non-empty
        // name is kept as typed.
        if (name == null || name.equals("")) {
            fragment.saveDocument("Document " + new SimpleDateFormat("MMMM dd, yyyy").format(new Date()));
        } else {
            // Any other non-null result must be a String, or the cast throws.
            fragment.saveDocument((String)name);
        }
        return true;
    }
}
