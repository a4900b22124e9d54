/*
 * Builds sheet rows itself in getView; bindView does nothing and newView returns null. Each new
 * row gets a SheetViewHolder tag and a ThumbnailLoadCallback, both created once and reused when
 * the row is recycled. The fragment supplies the row layout and is notified when a row is created
 * and each time it is bound. When a row is bound to a different sheet, its old bitmap is recycled
 * and an asynchronous load is requested, keyed by the sheet id. swapCursor caches the column
 * indices that getView reads.
 */
package net.seldalio.scanner.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import net.seldalio.scannerfree.R;

final class SheetListAdapter extends CursorAdapter {

    final SheetListFragmentBase fragment;

    private LayoutInflater inflater;

    private int idColumn;
    private int thumbnailColumn;

    public SheetListAdapter(SheetListFragmentBase fragment, Context context) {
        super(context, null, 0);
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Before any cursor has been swapped in, no row can be built, so null is returned.
        if (mCursor == null) {
            return null;
        }

        View resultView = convertView;

        // The shared cursor is moved to this row before any column is read.
        mCursor.moveToPosition(position);
        SheetViewHolder holder;
        if (resultView == null) {
            resultView = inflater.inflate(fragment.getItemLayout(), null);
            holder = new SheetViewHolder(this);
            holder.thumbnail = (ImageView) resultView.findViewById(R.id.thumb);
            holder.progressBar = (ProgressBar) resultView.findViewById(R.id.loader_progress);
            holder.loadCallback = new ThumbnailLoadCallback(this, holder.thumbnail, holder.progressBar);
            resultView.setTag(holder);
            fragment.onRowCreated(resultView);
        } else {
            holder = (SheetViewHolder) resultView.getTag();
        }

        fragment.onRowBound(resultView);

        String imagePath = mCursor.getString(thumbnailColumn);
        String sheetId = mCursor.getString(idColumn);

        ImageView imageView = holder.thumbnail;

        // A new holder has no sheet id yet, so the comparison below always differs and triggers a
        // load.
        String oldTag = holder.sheetId;
        holder.sheetId = sheetId;
        holder.position = position;
        // The ImageView tag holds the current sheet id. ThumbnailLoadCallback compares against it
        // to discard results that arrive after the row has been rebound.
        imageView.setTag(sheetId);

        // Rebinding the same sheet, for example on a data refresh, keeps the current bitmap and
        // skips the reload.
        if (!holder.sheetId.equals(oldTag)) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.GONE);

            if (holder.thumbnail.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable drawable = (BitmapDrawable) holder.thumbnail.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                // The drawable is cleared before its bitmap is recycled, so the view never draws a
                // recycled bitmap.
                holder.thumbnail.setImageDrawable(null);
                if (bitmap != null && !bitmap.isRecycled()) {
                    drawable.getBitmap().recycle();
                }
            }

            fragment.bitmapLoader.load(imagePath, sheetId, null, holder.loadCallback);
        }
        return resultView;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        Cursor oldCursor = super.swapCursor(cursor);
        // A null cursor leaves the previous column indices in place.
        if (cursor != null) {
            thumbnailColumn = cursor.getColumnIndex("sheet_image_thumbnail_large");
            idColumn = cursor.getColumnIndex("sheet_id");
        }
        return oldCursor;
    }
}
