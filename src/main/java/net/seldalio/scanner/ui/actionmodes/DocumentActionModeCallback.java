/*
 * Shows a contextual action bar titled with the document's name and maps each menu item to an
 * action on the list fragment. Rename goes to a headless DocumentRenameFragment that is added to
 * the activity's fragment manager with the document's id and current name. Each handled item ends
 * the mode.
 */
package net.seldalio.scanner.ui.actionmodes;

import android.os.Bundle;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.seldalio.scanner.tasks.fragments.DocumentRenameFragment;
import net.seldalio.scanner.ui.fragments.DocumentListFragmentBase;
import net.seldalio.scannerfree.R;

/**
 * Action mode for a long-pressed document: view, rename, share, re-edit or delete it.
 */
public final class DocumentActionModeCallback implements ActionMode.Callback {
    private final DocumentListFragmentBase fragment;
    private final String documentId;
    private final String documentName;

    public DocumentActionModeCallback(DocumentListFragmentBase fragment, String documentId, String documentName) {
        this.fragment = fragment;
        this.documentId = documentId;
        this.documentName = documentName;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(documentName);
        mode.getMenuInflater().inflate(R.menu.document_actions, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu inflated at creation never needs updating, so false is returned.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_view) {
            fragment.openDocument(documentId);
        } else if (itemId == R.id.menu_rename) {
            DocumentRenameFragment renameFragment = new DocumentRenameFragment();
            Bundle args = new Bundle();
            args.putString("extra_document_id", documentId);
            args.putString("extra_current_name", documentName);
            renameFragment.setArguments(args);
            // Added with a tag and no container, so the rename fragment has no view of its own in
            // the layout.
            fragment.getActivity().getSupportFragmentManager().beginTransaction()
                    .add(renameFragment, "rename_fragment_tag").commit();
        } else if (itemId == R.id.menu_share) {
            fragment.exportDocument(documentId);
        } else if (itemId == R.id.menu_edit) {
            fragment.openPostProcessing(documentId);
        } else if (itemId == R.id.menu_delete) {
            fragment.deleteDocument(documentId);
        } else {
            // An unknown item leaves the mode open and reports the click as unhandled.
            return false;
        }
        // Only a handled action finishes the mode, which closes the contextual bar.
        mode.finish();
        return true;
    }

    /**
     * Nothing to reset, since the callback keeps no state that changes during the mode.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
