/*
 * Per-row state filled by SheetListAdapter.getView: the list position and sheet id of the bound
 * sheet, the thumbnail views, and the reusable load callback. The fling, popunder, drag and click
 * listeners read it through view tags.
 */
package net.seldalio.scanner.ui.fragments;

import android.widget.ImageView;
import android.widget.ProgressBar;

import net.seldalio.scanner.util.BitmapCallback;

final class SheetViewHolder {

    final SheetListAdapter adapter;

    int position;
    String sheetId;
    ProgressBar progressBar;
    ImageView thumbnail;
    BitmapCallback loadCallback;

    SheetViewHolder(SheetListAdapter adapter) {
        this.adapter = adapter;
    }
}
