/*
 * On a document row click, reads the document id from the row's ViewHolder tag and opens that
 * document. It then forwards the same click to the fragment's onItemClick, so opening always
 * happens before the fragment's own handling.
 */
package net.seldalio.scanner.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

final class DocumentItemClickListener implements AdapterView.OnItemClickListener {

    final DocumentListFragmentBase fragment;

    DocumentItemClickListener(DocumentListFragmentBase fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String documentId = ((ViewHolder) view.getTag()).documentId;
        fragment.openDocument(documentId);
        fragment.onItemClick(parent, view, position, id);
    }
}
