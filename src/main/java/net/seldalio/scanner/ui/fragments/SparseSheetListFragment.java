/*
 * Grid of the sheets of one document, built on SheetListFragmentBase. bindCursor fills the header
 * with the document name and page count. setReorderMode switches the grid between item clicks and
 * a reorder touch listener. The options menu adds sheets, starts reorder mode or exports the
 * document. Each document id change posts a DocumentShownEvent.
 */
package net.seldalio.scanner.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import net.seldalio.scanner.SheetViewActivity;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.tasks.fragments.FileProducerFragment;
import net.seldalio.scanner.ui.actionmode.ReorderActionCallback;
import net.seldalio.scanner.ui.listeners.DocumentActionListener;
import net.seldalio.scannerfree.R;

public class SparseSheetListFragment extends SheetListFragmentBase {
    static final String TAG = Logs.tagFor(SparseSheetListFragment.class);
    private GridView sheetGrid;

    /**
     * Opens SheetViewActivity with the extras "sheet_id" and "document_id".
     */
    static void openSheet(SparseSheetListFragment fragment, String sheetId) {
        Intent intent = new Intent(fragment.getActivity(), SheetViewActivity.class);
        intent.putExtra("sheet_id", sheetId);
        intent.putExtra("document_id", fragment.documentId);
        fragment.startActivity(intent);
    }

    @Override
    public final int getItemLayout() {
        return R.layout.sheet_grid_item;
    }

    @Override
    public final void bindCursor(Cursor c) {
        // The sheets cursor has one row per page, so its count is the page count.
        int pageCount = c.getCount();
        Cursor documentCursor = getActivity().getContentResolver().query(DocumentColumns.documentUri(documentId), null, null,
                null, null);
        if (documentCursor != null && documentCursor.getCount() == 1) {
            // From the before-first position, moveToNext lands on the single row.
            documentCursor.moveToNext();
            String documentName = documentCursor.getString(documentCursor.getColumnIndex("document_name"));
            TextView documentTitle = (TextView) getView().findViewById(R.id.document_name);
            TextView documentPageCount = (TextView) getView().findViewById(R.id.document_pagecount);
            // Upper-cased with the default locale.
            documentTitle.setText(documentName.toUpperCase());
            String pageFormat;
            // Exactly 1 takes the singular format; 0 and 2 or more take the plural one.
            if (pageCount == 1) {
                pageFormat = getString(R.string.document_info_page_format_singular);
            }
            else {
                pageFormat = getString(R.string.document_info_page_format_plural);
            }
            documentPageCount.setText(String.format(pageFormat, pageCount).toUpperCase());
        }
        if (documentCursor != null) {
            documentCursor.close();
        }
    }

    @Override
    public final void onRowBound(View view) {
    }

    @Override
    public final void applyAdapter(ListAdapter adapter) {
        sheetGrid.setAdapter(adapter);
    }

    public final void setReorderMode(boolean reordering) {
        // Both listeners are cleared first, so only one of the two modes is active afterward.
        sheetGrid.setOnItemClickListener(null);
        sheetGrid.setOnTouchListener(null);
        if (reordering) {
            sheetGrid.setOnTouchListener(new SparseSheetTouchListener(this));
        }
        else {
            sheetGrid.setOnItemClickListener(new SparseSheetItemClickListener(this));
        }
    }

    @Override
    public final void onRowCreated(View view) {
    }

    @Override
    protected final void setDocumentId(String documentId) {
        super.setDocumentId(documentId);
        // Posted after super, so the field already holds the new id when the event goes out.
        eventBus.post(new DocumentShownEvent(this, documentId));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // sheetGrid exists by now because onCreateView has run; the grid starts in normal click
        // mode.
        setReorderMode(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sparse_sheetlist, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sparse_sheet_list, container, false);
        sheetGrid = (GridView) view.findViewById(R.id.sheet_grid);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The host activity must implement DocumentActionListener; the cast runs for every menu
        // item, including items that are not handled here.
        DocumentActionListener docListener = (DocumentActionListener) getActivity();
        if (item.getItemId() == R.id.menu_add_camera_sheet) {
            docListener.onAddCameraSheet(documentId);
            return true;
        }
        else if (item.getItemId() == R.id.menu_add_gallery_sheet) {
            docListener.onAddGallerySheet(documentId);
            return true;
        }
        else if (item.getItemId() == R.id.menu_reorder) {
            // Starts the reorder action mode with this fragment as its target.
            hostActivity.startActionMode(new ReorderActionCallback(this));
            return true;
        }
        else if (item.getItemId() == R.id.menu_share) {
            FileProducerFragment.newExportFragment(getActivity(), documentId);
        }
        return super.onOptionsItemSelected(item);
    }
}
