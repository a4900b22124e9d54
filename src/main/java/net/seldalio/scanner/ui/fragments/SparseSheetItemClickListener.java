/*
 * On a sparse grid item click, reads the sheet id from the row's SheetViewHolder tag, logs it, and
 * passes the fragment and id to the static SparseSheetListFragment.openSheet.
 */
package net.seldalio.scanner.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

import net.seldalio.scanner.util.Logs;

final class SparseSheetItemClickListener implements AdapterView.OnItemClickListener {

    final SparseSheetListFragment fragment;

    SparseSheetItemClickListener(SparseSheetListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        String sheetId = ((SheetViewHolder) view.getTag()).sheetId;
        Logs.debug(SparseSheetListFragment.TAG, "Opening " + sheetId);
        SparseSheetListFragment.openSheet(fragment, sheetId);
    }
}
