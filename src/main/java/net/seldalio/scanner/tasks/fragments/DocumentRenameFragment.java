/*
 * Lets the user rename a document in a DocumentNameDialogFragment pre-filled with its current
 * name. It is a retained fragment, so its state outlives activity re-creation. A
 * RenameDialogListener built on this fragment is registered for the dialog. renameDocument writes
 * the name to the document's document_name column and markRenamed sets renameCompleted. After
 * that, each onAttach posts a RenameEvent with the id and newName and then removes the fragment.
 */
package net.seldalio.scanner.tasks.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.ui.ActivityAwareFragment;
import net.seldalio.scanner.ui.fragments.dialogs.DocumentNameDialogFragment;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scannerfree.R;

public class DocumentRenameFragment extends ActivityAwareFragment {
    private static final String TAG = Logs.tagFor(DocumentRenameFragment.class);
    String documentId;
    private String currentName;
    boolean renameCompleted;
    String newName;

    @Override
    public void onCreate(final Bundle args) {
        super.onCreate(args);
        setRetainInstance(true);

        renameCompleted = false;
        documentId = getArguments().getString("extra_document_id");
        currentName = getArguments().getString("extra_current_name");

        final DocumentNameDialogFragment dialog = DocumentNameDialogFragment.newInstance(R.string
                .rename_document_title, R.string.rename_document_msg, currentName);
        // The listener is set through a static call on the dialog class and holds this fragment.
        DocumentNameDialogFragment.setListener(new RenameDialogListener(this));
        // getActivity is usable here because onCreate runs after the fragment is attached.
        dialog.show(getActivity().getSupportFragmentManager(), "rename_dialog_tag");
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        if (renameCompleted) {
            eventBus.post(new RenameEvent(this, documentId, newName));
            // Removal follows the post, so the fragment is gone once its result is delivered.
            dismissFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    final void dismissFragment() {
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.remove(this);
        ft.commit();
    }

    // Stores the new name of the document in the content provider.
    static void renameDocument(final DocumentRenameFragment fragment, final String name) {
        final ContentValues values = new ContentValues();

        values.put("document_name", name);
        // Uses the fragment's activity, so the fragment must still be attached; the row is matched
        // by its document URI with no selection.
        fragment.getActivity().getContentResolver()
                .update(DocumentColumns.documentUri(fragment.documentId), values, null, null);
    }

    // The rename is done: a re-attached fragment posts its result again.
    static void markRenamed(final DocumentRenameFragment fragment) {
        fragment.renameCompleted = true;
    }
}
