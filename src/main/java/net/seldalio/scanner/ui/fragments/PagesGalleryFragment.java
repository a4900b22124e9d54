/*
 * Shows the pages of one document as a Gallery strip above a large image. Loader id 1 queries the
 * document's sheets and feeds the cursor to a PagesGalleryAdapter. Selecting a page calls
 * showSheetImage, which looks up that sheet's scanned image path and decodes it into the display
 * view.
 */
package net.seldalio.scanner.ui.fragments;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.model.SheetColumns;
import net.seldalio.scanner.ui.ScannerBaseFragment;
import net.seldalio.scannerfree.R;

public class PagesGalleryFragment extends ScannerBaseFragment implements LoaderCallbacks {
    static final String TAG = Logs.tagFor(PagesGalleryFragment.class);
    private String documentId;
    private ImageView imageDisplay;
    private SimpleCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pages_gallery, container, false);
        // Must be read before initLoader, because onCreateLoader and onLoadFinished both depend on
        // documentId.
        documentId = getArguments().getString("document_id");
        getLoaderManager().initLoader(1, null, this);
        // Empty from/to arrays: no columns are bound automatically.
        adapter = new PagesGalleryAdapter(this, getActivity(), new String[] {}, new int[] {});
        imageDisplay = (ImageView) view.findViewById(R.id.image_display);
        Gallery pagePicker = (Gallery) view.findViewById(R.id.pages_gallery);
        pagePicker.setAdapter(adapter);
        pagePicker.setOnItemSelectedListener(new GalleryItemSelectListener(this));
        return view;
    }

    /**
     * Queries the single sheet on the calling thread and decodes its scanned image file at full
     * size without sampling. Zero or several matching rows leave the current image unchanged.
     */
    public final void showSheetImage(String sheetId) {
        Uri sheetUri = SheetColumns.sheetUri(sheetId);
        Logs.debug(TAG, "Fetching sheets from: " + sheetUri);
        Cursor c = getActivity().getContentResolver().query(sheetUri, null, null, null, null);
        Logs.debug(TAG, "Sheets: " + c.getCount());
        if (c.getCount() == 1) {
            c.moveToFirst();
            String sheetImagePath = c.getString(c.getColumnIndex("sheet_image_scanned"));
            Bitmap bitmap = BitmapFactory.decodeFile(sheetImagePath);
            imageDisplay.setImageBitmap(bitmap);
        }
        // Closed on every path, including the case where the row count is not one.
        c.close();
    }

    /**
     * Only id 1 is known; with no document id, no loader is created and null is returned.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 1:
                if (documentId != null) {
                    return new CursorLoader(getActivity(), DocumentColumns.sheetsUriForDocument(documentId), null, null,
                            null, null);
                }
                return null;
            default:
                throw new IllegalArgumentException("Unknown id: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cur = (Cursor) data;
        if (documentId != null) {
            Logs.debug(TAG, "Cursor from " + DocumentColumns.sheetsUriForDocument(documentId));
            Logs.debug(TAG, "Items: " + cur.getCount());
            // Registering the document's sheets URI makes the cursor observe changes there, so the
            // loader can deliver a fresh cursor.
            cur.setNotificationUri(getActivity().getContentResolver(), DocumentColumns.sheetsUriForDocument(documentId));
            adapter.swapCursor(cur);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor so the loader's cursor is no longer referenced.
        adapter.swapCursor(null);
    }
}
