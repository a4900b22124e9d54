/*
 * On click, adds a DocumentRenameFragment for the viewed document, passing the document id and the
 * title currently shown as the current name.
 */
package net.seldalio.scanner;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import net.seldalio.scanner.tasks.fragments.DocumentRenameFragment;

final class RenameDocumentClickListener implements View.OnClickListener {

    final DocumentViewActivity activity;

    RenameDocumentClickListener(DocumentViewActivity documentViewActivity) {
        activity = documentViewActivity;
    }

    @Override
    public void onClick(View view) {
        DocumentRenameFragment renameFragment = new DocumentRenameFragment();
        Bundle args = new Bundle();
        args.putString("extra_document_id", activity.getDocumentId());
        // The current name is read from the on-screen title view, so it reflects whatever that
        // view displays at the moment of the click.
        args.putString("extra_current_name", activity.titleView.getText().toString());
        renameFragment.setArguments(args);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // add without a container id attaches the fragment with no place in the layout; it can be
        // found only by its tag.
        transaction.add(renameFragment, "rename_fragment_tag");
        transaction.commit();
    }
}
