/*
 * Item-selection listener for the pages gallery. It reads the sheet id that the selected view
 * carries as its tag and asks PagesGalleryFragment to show that sheet. Clearing the selection does
 * nothing.
 */
package net.seldalio.scanner.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

final class GalleryItemSelectListener implements AdapterView.OnItemSelectedListener {
    final PagesGalleryFragment fragment;

    GalleryItemSelectListener(PagesGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The tag must be a String sheet id; any other tag type makes this cast fail.
        String sheetId = (String) view.getTag();
        fragment.showSheetImage(sheetId);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
