/*
 * Drag-reorder listener that forwards each move to DocumentColumns.moveSheet for the fragment's
 * document. For example, moving the item at position 0 to position 2 moves the sheet with ordinal
 * 1 to ordinal 3.
 */
package net.seldalio.scanner.ui.fragments;

import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.ui.widget.ItemMoveListener;

final class SheetReorderListener implements ItemMoveListener {
    final CompactSheetListFragment fragment;

    SheetReorderListener(CompactSheetListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onMove(int fromPosition, int toPosition) {
        Logs.debug(CompactSheetListFragment.TAG, "from " + fromPosition + " to" + toPosition);
        // List positions are zero-based, sheet ordinals start at one.
        DocumentColumns.moveSheet(fragment.getActivity().getContentResolver(), fragment.documentId, fromPosition + 1,
                toPosition + 1);
    }
}
