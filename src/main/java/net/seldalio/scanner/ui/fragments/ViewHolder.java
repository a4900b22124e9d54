/*
 * Holds one list row's widgets, its thumbnail load callback and its current document id; it is
 * stored as the row view's tag so recycled rows skip findViewById.
 */
package net.seldalio.scanner.ui.fragments;

import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.seldalio.scanner.util.BitmapCallback;

final class ViewHolder {
    final DocumentListAdapter owner;
    /**
     * Created once per inflated row and bound to that row's image view.
     */
    public BitmapCallback loader;
    TextView dateView;
    TextView nameView;
    TextView sheetsView;
    ToggleButton starButton;
    ImageView thumbView;
    String documentId;

    ViewHolder(DocumentListAdapter adapter) {
        owner = adapter;
    }
}
