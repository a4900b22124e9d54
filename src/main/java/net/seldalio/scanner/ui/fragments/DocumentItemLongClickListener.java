/*
 * On a long press of a document row, shows the actions for that row's document id and name.
 * Returning true consumes the long press.
 */
package net.seldalio.scanner.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

final class DocumentItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final DocumentListFragmentBase fragment;

    DocumentItemLongClickListener(DocumentListFragmentBase fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ViewHolder holder = (ViewHolder) view.getTag();
        String documentId = holder.documentId;
        String sheetCount = holder.sheetsView.getText().toString();
        String documentName = holder.nameView.getText().toString();
        // The result of parsing the sheet-count text is discarded. Text that is not an integer
        // throws NumberFormatException here, before the actions are shown.
        Integer.parseInt(sheetCount);
        fragment.showDocumentActions(documentId, documentName);
        return true;
    }
}
