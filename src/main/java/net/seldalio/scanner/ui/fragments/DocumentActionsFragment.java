package net.seldalio.scanner.ui.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;

import net.seldalio.scanner.DocumentViewActivity;
import net.seldalio.scanner.PostProcessingActivity;
import net.seldalio.scanner.util.LayoutUtils;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.tasks.fragments.FileDeletionFragment;
import net.seldalio.scanner.tasks.fragments.FileProducerFragment;
import net.seldalio.scanner.types.WorkLoadState;
import net.seldalio.scanner.ui.ScannerBaseFragment;
import net.seldalio.scannerfree.R;

/**
 * This class handles menu actions for document items and provides a base fragment for showing document lists.
 */
public class DocumentActionsFragment extends ScannerBaseFragment {
    /**
     * Sets up the sheet list fragment to show the contents of a document by id.
     *
     * @param documentId the id of the document.
     */
    public final void openDocument(final String documentId) {
        // Check the screen size. If there is enough room, load the sheets side by side.
        boolean tablet = LayoutUtils.isTwoPane(getActivity());
        // In two-pane layouts the activity must hold a SparseSheetListFragment under
        // sheet_list_fragment; the document loads there instead of in a new activity.
        if (tablet) {
            SparseSheetListFragment fragment = (SparseSheetListFragment)
                    getActivity().getSupportFragmentManager().findFragmentById(R.id.sheet_list_fragment);
            fragment.loadDocument(documentId);
        } else {
            // Launch a new activity to show the contents of this document
            Intent intent = new Intent(getActivity(), DocumentViewActivity.class);
            intent.putExtra("document_id", documentId);
            startActivity(intent);
        }
    }

    /**
     * Renames a document.
     */
    public final void renameDocument(final String documentId, final String name) {
        ContentValues values = new ContentValues();
        values.put("document_name", name);
        // Only the name column is written; the document URI alone selects the row.
        getActivity().getContentResolver().update(DocumentColumns.documentUri(documentId), values, null, null);
    }

    /**
     * Deletes a document.
     */
    public final void deleteDocument(final String documentId) {
        FileDeletionFragment.newDocumentInstance(getActivity(), documentId);
    }

    /**
     * Exports a document.
     */
    public final void exportDocument(final String documentId) {
        FileProducerFragment.newExportFragment(getActivity(), documentId);
    }

    /**
     * Opens up the post processing activity with a document loaded.
     */
    public final void openPostProcessing(final String documentId) {
        // Query the sheets of the document in order
        Cursor cursor = getActivity().getContentResolver().query(DocumentColumns.sheetsUriForDocument(documentId),
                null, null, null, "sheet_ordinal ASC");

        // Fill an arraylist with the images from the entire cursor
        int idColumn = cursor.getColumnIndex("sheet_id");
        // Sorting by sheet_ordinal keeps images and ids in sheet order, and both lists grow
        // together so index i names the same sheet in each. A document without sheets gives empty
        // lists.
        int imageColumn = cursor.getColumnIndex("sheet_image_original");
        ArrayList<String> images = new ArrayList<String>();
        ArrayList<String> ids = new ArrayList<String>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(idColumn));
            images.add(cursor.getString(imageColumn));
        }
        cursor.close();

        WorkLoadState workLoadState = new WorkLoadState(images, ids, documentId);

        // Launch PostProcessingActivity using the document's images.
        Intent i = new Intent(getActivity(), PostProcessingActivity.class);
        i.putExtra("extra_work_load_state", workLoadState);
        startActivity(i);
    }
}
