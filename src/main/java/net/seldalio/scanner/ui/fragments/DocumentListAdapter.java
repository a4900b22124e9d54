/*
 * Backs the document list by reading each row straight from the cursor inside getView, so
 * CursorAdapter's newView/bindView path is never used. swapCursor caches the column indexes for
 * each new cursor. getView inflates a row once, keeps its widgets in a ViewHolder stored as the
 * view's tag, and then fills in the name, date, star state and sheet count. Thumbnails come from
 * an LRU cache keyed by thumbnail path. On a miss the row shows the placeholder and asks the
 * fragment's image loader for the file, and the holder's callback stores and shows the bitmap only
 * if the row still wants it.
 */
package net.seldalio.scanner.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.seldalio.scannerfree.R;

final class DocumentListAdapter extends CursorAdapter {
    private int idColumn;
    private int nameColumn;
    private int thumbColumn;
    private int starredColumn;
    private int timestampColumn;
    private int sheetsCountColumn;

    private final int maxCacheSize;

    private LayoutInflater inflater;
    private SimpleDateFormat dateFormat;
    private Calendar calendar;

    private final View.OnClickListener starClickListener;
    /**
     * Keyed by thumbnail path; DocumentThumbnailLoadCallback also writes to it when loads finish.
     */
    LruCache<String, Bitmap> thumbnailCache;
    final DocumentListFragmentBase fragment;

    public DocumentListAdapter(final DocumentListFragmentBase fragment,
                               Context context) {
        // Starts with a null cursor, so rows appear only after swapCursor supplies one.
        super(context, null, 0);

        this.fragment = fragment;

        // 2 MB
        maxCacheSize = 2 * 1024 * 1024;
        // One listener serves every row's star button; it finds the document through the id the
        // button carries as its tag.
        starClickListener = new StarClickListener(this);

        inflater = LayoutInflater.from(context);
        // One Calendar and one formatter serve all rows; each getView call sets the calendar's
        // time before formatting, so the order of those steps matters.
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        thumbnailCache = new ThumbnailCache(this, fragment);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Indexes are looked up once per cursor instead of once per row, and a missing column
        // gives -1. A null cursor keeps the old indexes, but getView does not read them because it
        // returns null without a cursor.
        Cursor cursor = super.swapCursor(newCursor);
        if (newCursor != null) {
            idColumn = newCursor.getColumnIndex("document_id");
            nameColumn = newCursor.getColumnIndex("document_name");
            thumbColumn = newCursor.getColumnIndex("document_current_thumb");
            starredColumn = newCursor.getColumnIndex("document_is_starred");
            timestampColumn = newCursor.getColumnIndex(
                    "document_changed_timestamp");
            sheetsCountColumn = newCursor.getColumnIndex("sheets_count");
        }
        return cursor;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        // do nothing
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null; // We never actually use this
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mCursor == null) return null;
        // Moves the shared cursor so that every getter below reads this row.
        mCursor.moveToPosition(position);

        View view;
        final ViewHolder holder;
        // load our layouts and bind the data
        if (convertView == null) {
            view = inflater.inflate(fragment.getItemLayout(), null);

            // Widgets are looked up only when a row is first inflated; recycled rows get them back
            // from the tag.
            holder = new ViewHolder(this);
            holder.dateView = (TextView) view.findViewById(R.id
                    .document_list_date);
            holder.nameView = (TextView) view.findViewById(R.id
                    .document_list_name);
            holder.starButton = (ToggleButton) view.findViewById(R.id
                    .document_list_starred);
            holder.thumbView = (ImageView) view.findViewById(R.id
                    .document_list_thumb);
            holder.sheetsView = (TextView) view.findViewById(R.id
                    .document_list_number_of_sheets);

            // initialize the event listener callbacks
            holder.loader = new DocumentThumbnailLoadCallback(this, holder.thumbView);
            holder.starButton.setOnClickListener(starClickListener);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // load data from cursor
        fragment.onItemBound(view, position);
        // Starred only when the column holds exactly 1, which matches the "1" that
        // StarClickListener writes.
        final boolean starred = mCursor.getInt(starredColumn) == 1;
        // The timestamp is stored as a string of epoch milliseconds; a non-numeric value makes
        // parseLong throw.
        calendar.setTimeInMillis(Long.parseLong(mCursor.getString
                (timestampColumn)));
        final String date = dateFormat.format(calendar.getTime());
        final String thumb = mCursor.getString(thumbColumn);

        // populate the view/holder
        holder.nameView.setText(mCursor.getString(nameColumn));
        holder.dateView.setText(date);
        holder.documentId = mCursor.getString(idColumn);
        holder.starButton.setChecked(starred);
        // StarClickListener reads the document id from this tag when the button is clicked.
        holder.starButton.setTag(holder.documentId);
        // Concatenating with an empty string turns the count into text; passing the int alone
        // would pick the setText overload that takes a resource id.
        holder.sheetsView.setText("" + mCursor.getInt(sheetsCountColumn));

        // The path on the tag lets the load callback check that this possibly recycled view still
        // wants that thumbnail.
        holder.thumbView.setTag(thumb);
        Bitmap bmp = thumbnailCache.get(thumb);
        // On a cache miss the placeholder is shown at once and the file is requested, with the
        // path used both as the load key and as the file path.
        if (bmp == null) {
            holder.thumbView.setImageBitmap(fragment.pendingThumb);
            fragment.imageLoader.load(thumb, thumb, null, holder.loader);
        } else {
            holder.thumbView.setImageBitmap(bmp);
        }

        return view;
    }
}
