/*
 * Abstract base for lists of a document's sheets. loadDocument sets the document id, recreates
 * loader 1, builds a SheetListAdapter and hands it to the subclass through applyAdapter. The
 * loader returns the sheets ordered by ordinal. When it finishes, bindCursor gives the subclass
 * the cursor before the adapter receives it.
 */
package net.seldalio.scanner.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListAdapter;

import net.seldalio.scanner.util.BitmapLoader;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.ui.ScannerBaseFragment;

public abstract class SheetListFragmentBase extends ScannerBaseFragment implements LoaderCallbacks {
    protected String documentId;
    private CursorAdapter adapter;
    BitmapLoader bitmapLoader = new BitmapLoader();

    public abstract int getItemLayout();

    public abstract void bindCursor(Cursor c);

    public abstract void onRowBound(View view);

    public abstract void applyAdapter(ListAdapter adapter);

    public final void loadDocument(String documentId) {
        setDocumentId(documentId);
        // Destroying first is needed because initLoader alone would reuse an existing loader for
        // id 1 and keep showing the previous document.
        getLoaderManager().destroyLoader(1);
        getLoaderManager().initLoader(1, null, this);
        // A fresh adapter per document; onLoadFinished and onLoaderReset use this field, so
        // loadDocument must run before loads arrive.
        adapter = new SheetListAdapter(this, getActivity());
        applyAdapter(adapter);
    }

    public abstract void onRowCreated(View view);

    protected void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public final void stopLoading() {
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 1:
                if (documentId != null) {
                    return new CursorLoader(getActivity(), DocumentColumns.sheetsUriForDocument(documentId), null, null,
                            null,
                            "sheet_ordinal ASC");
                }
                // No document id means no loader.
                return null;
            default:
                throw new IllegalArgumentException("Unknown id: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cur = (Cursor) data;
        if (documentId != null) {
            // A null cursor skips bindCursor but is still swapped in, which empties the adapter.
            if (cur != null) {
                bindCursor(cur);
                cur.setNotificationUri(getActivity().getContentResolver(), DocumentColumns.sheetsUriForDocument(documentId));
            }
            adapter.swapCursor(cur);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }
}
