/*
 * Shows a list of documents from the content provider in one of three modes: all documents,
 * starred documents, or documents whose name matches a search term. onCreateView finds the list
 * and calls reloadList. reloadList reads the mode from the arguments on the first call, restarts
 * loader 1 and sets a new adapter. onCreateLoader builds the query for the current mode.
 * onLoadFinished swaps the cursor into the adapter, toggles the list and empty views, posts the
 * result count on the event bus and can open the first document once. Clicks and long clicks go to
 * listener objects that receive this fragment. A long click can open an action mode, which is
 * ended on the next click.
 */
package net.seldalio.scanner.ui.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;

import net.seldalio.scanner.util.BitmapLoader;
import net.seldalio.scanner.util.LayoutUtils;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.ui.actionmodes.DocumentActionModeCallback;
import net.seldalio.scannerfree.R;

/**
 * Abstract class for creating a document list fragment. This handles CursorLoader queries and item click
 * events.
 */
public abstract class DocumentListFragmentBase extends DocumentActionsFragment
        implements LoaderManager.LoaderCallbacks {
    private static final String TAG = Logs.tagFor(DocumentListFragmentBase.class);
    /**
     * At most one action mode is tracked at a time; it is null when none is showing.
     */
    ActionMode actionMode;
    /**
     * Decoded in onCreateView as the placeholder thumbnail for rows.
     */
    Bitmap pendingThumb;
    BitmapLoader imageLoader;
    private DocumentListAdapter adapter;
    private ListView listView;
    private View emptyView;
    private boolean tablet;
    /**
     * 0 lists all documents, 1 starred documents and 2 a name search using searchTerm.
     */
    private int showMode;
    private String searchTerm;
    /**
     * A one-shot flag set by requestSelectFirst and cleared after the next load that has rows.
     */
    private boolean selectFirstOnLoad;

    /**
     * Replaces any running action mode with one for the given document.
     */
    final void showDocumentActions(final String documentId, final String documentName) {
        // The previous mode is finished first, so a long click on a second document replaces the
        // first one's actions.
        finishActionMode();
        // hostActivity comes from the base class.
        actionMode = hostActivity.startActionMode(new DocumentActionModeCallback(this, documentId, documentName));
    }

    final void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    private void reloadList() {
        // Read arguments on the first load; later the mode set by setShowMode stands
        Bundle arguments = getArguments();
        // The arguments are only read while no adapter exists, so a mode set later by setShowMode
        // is not overwritten on reload.
        if (arguments != null && adapter == null) {
            this.showMode = arguments.getInt("show_mode");
            if (showMode == 2) searchTerm = arguments.getString("search_term");
        }
        // Reset loader
        getLoaderManager().destroyLoader(1);
        getLoaderManager().initLoader(1, null, this);
        // Set the adapter to reflect a new mode
        adapter = new DocumentListAdapter(this, getActivity());
        listView.setAdapter(adapter);
    }

    /**
     * Get the layout id for row items.
     *
     * @return an id of layout to be inflated as a row.
     */
    public abstract int getItemLayout();

    /**
     * Set the display mode.
     *
     * @param mode
     */
    public final void setShowMode(final int mode) {
        // Takes effect at once through a reload, for example switching from all documents to
        // starred ones.
        this.showMode = mode;
        reloadList();
    }

    /**
     * Callback that triggers after adapter bound a view to a row with the contents of a cursor.
     *
     * @param view
     * @param pos
     */
    public void onItemBound(final View view, final int pos) {
    }

    /**
     * OnItemClickListener callback for DocumentListFragmentBase and derived classes. Delegate to handle the click.
     */
    protected void onItemClick(final AdapterView<?> l, final View v, final int pos, final long id) {
        // Any click ends an open action mode; subclasses that override this should call it too.
        finishActionMode();
    }

    public final int getShowMode() {
        return this.showMode;
    }

    public final void requestSelectFirst(){
        // Lets a caller, for example a two-pane screen, ask that the first row be opened once
        // loading finishes.
        selectFirstOnLoad = true;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Check whether the layout shows two panes
        tablet = LayoutUtils.isTwoPane(getActivity());

        // Add the listeners
        listView.setOnItemClickListener(new DocumentItemClickListener(this));
        listView.setOnItemLongClickListener(new DocumentItemLongClickListener(this));

        // Created here rather than at field declaration, so it is null until the activity exists.
        imageLoader = new BitmapLoader();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
        CursorLoader loader = null;

        // Loader 1 is the only known id; any other id throws.
        switch (id) {
            case 1:
                // Returns a new CursorLoader
                String[] projection = new String[]{
                        "_id",
                        "document_id",
                        "document_changed_timestamp",
                        "document_created_timestamp",
                        "document_current_thumb",
                        "document_is_starred",
                        "document_name",
                        "sheets_count",
                };
                String where;
                String[] args;
                Uri uri;
                String sort;
                // With a mode other than 0, 1 or 2 no case matches and null is returned.
                switch (showMode) {
                    case 0:
                        // Every mode sorts the most recently changed document first.
                        uri = DocumentColumns.documentsUri;
                        sort = "document_changed_timestamp DESC";
                        loader = new CursorLoader(getActivity(), uri, projection,
                                null, // no WHERE clause
                                null, // no WHERE clause args
                                sort);
                        break;
                    case 1:
                        uri = DocumentColumns.documentsUri;
                        where = "document_is_starred=?";
                        // Starred is stored as 1, matched as a string argument.
                        args = new String[]{"1"};
                        sort = "document_changed_timestamp DESC";
                        loader = new CursorLoader(getActivity(), uri, projection,
                                where,
                                args,
                                sort);
                        break;
                    case 2:
                        uri = DocumentColumns.documentsUri;
                        where = "document_name LIKE ?";
                        // The term is wrapped in wildcards so it matches anywhere in the name:
                        // "inv" becomes "%inv%", and % or _ inside the term also act as wildcards.
                        args = new String[]{"%" + searchTerm + "%"};
                        sort = "document_changed_timestamp DESC";
                        loader = new CursorLoader(getActivity(), uri, projection,
                                where,
                                args,
                                sort);
                        break;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown id: " + id);
        }
        return loader;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View list = inflater.inflate(R.layout.fragment_document_list, null);

        // Find inflated views
        listView = (ListView) list.findViewById(R.id.document_list);
        listView.setDivider(null);
        emptyView = list.findViewById(R.id.empty);

        // Set the adapter and layout based on preset mode
        reloadList();

        // Get default bitmaps
        pendingThumb = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_micro_pending);

        return list;
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        final Cursor cursor = (Cursor) data;
        Activity activity = getActivity();
        // Results that arrive after the fragment left its activity are ignored.
        if (activity == null) {
            return;
        }
        if (cursor != null) {
            // Registers the cursor for change notifications on the documents URI, so edits
            // elsewhere trigger a reload.
            cursor.setNotificationUri(activity.getContentResolver(), DocumentColumns.documentsUri);
        }
        if (cursor == null || cursor.getCount() == 0) {
            listView.setVisibility(View.GONE);
            // The empty message only appears in mode 0; an empty starred list or search shows
            // neither view.
            if (this.showMode == 0) emptyView.setVisibility(View.VISIBLE);
            // Listeners get the count, 0 for a missing or empty cursor.
            eventBus.post(new DocumentListLoadedEvent(this, 0));
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            eventBus.post(new DocumentListLoadedEvent(this, cursor.getCount()));
        }

        // The cursor is swapped in after the view changes, so the adapter is empty until this
        // line.
        adapter.swapCursor(cursor);

        // Only fires when the load has rows, so the request waits through empty results.
        if (adapter.getCount() > 0 && selectFirstOnLoad) {
            selectFirstOnLoad = false;
            adapter.getCursor().moveToPosition(0);
            // The first row's document is opened, either in the side pane or in a new activity
            // depending on the screen.
            String documentId = adapter.getCursor().getString(adapter.getCursor().getColumnIndex("document_id"));
            openDocument(documentId);
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // Drops the adapter's reference to a cursor the loader is about to close.
        adapter.swapCursor(null);
    }
}
