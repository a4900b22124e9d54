package net.seldalio.scanner.ui.fragments;

import net.seldalio.scannerfree.R;

/**
 * Document list fragment that uses the compact document row layout.
 */
public class CompactDocumentListFragment extends DocumentListFragmentBase {
    /**
     * Final, so subclasses keep the compact row layout.
     */
    @Override
    public final int getItemLayout() {
        return R.layout.list_documents_item;
    }
}
