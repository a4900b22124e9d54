/*
 * Writes a document's starred flag to the content provider when its star toggle is tapped.
 */
package net.seldalio.scanner.ui.fragments;

import android.content.ContentValues;
import android.view.View;
import android.widget.ToggleButton;

import net.seldalio.scanner.model.DocumentColumns;

final class StarClickListener implements View.OnClickListener {

    final DocumentListAdapter adapter;

    StarClickListener(DocumentListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // DocumentListAdapter.getView put this id on the tag.
        String docId = (String) view.getTag(); // gets the document id
        // The toggle has already flipped when onClick runs, so its checked state is the new value:
        // checked writes "1" and unchecked writes "0". Both branches run the same update on the
        // document URI with no selection.
        if (((ToggleButton) view).isChecked()) { // the user is starring this
            ContentValues values = new ContentValues();
            values.put("document_is_starred", "1");
            view.getContext().getContentResolver().update(DocumentColumns
                    .documentUri(docId), values, null, null);
        } else { // the user is unstarring this
            ContentValues values = new ContentValues();
            values.put("document_is_starred", "0");
            view.getContext().getContentResolver().update(DocumentColumns
                    .documentUri(docId), values, null, null);
        }
    }
}
