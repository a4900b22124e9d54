/*
 * Cursor adapter for the pages gallery. It inflates pages_gallery_item, starts with no cursor, and
 * registers a content observer on the cursor it is given. For each row, bindView decodes the large
 * thumbnail file synchronously and shows it, with a null result clearing the image. It tags the
 * row view with the sheet id and then lets SimpleCursorAdapter bind the from/to columns.
 */
package net.seldalio.scanner.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;

import net.seldalio.scanner.util.Logs;
import net.seldalio.scannerfree.R;

final class PagesGalleryAdapter extends SimpleCursorAdapter {

    final PagesGalleryFragment fragment;

    public PagesGalleryAdapter(PagesGalleryFragment fragment, Context context, String[] from, int[] to) {
        super(context, R.layout.pages_gallery_item, null, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
        this.fragment = fragment;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        int thumbnailIndex = cursor.getColumnIndex("sheet_image_thumbnail_large");
        int sheetIdIndex = cursor.getColumnIndex("sheet_id");
        ImageView imageView = (ImageView) view.findViewById(R.id.pages_gallery_item);
        // Double slashes in the stored path collapse to one, so "/a//b.jpg" becomes "/a/b.jpg".
        // decodeFile returns null when the file cannot be decoded.
        Bitmap thumbnail = BitmapFactory.decodeFile(cursor.getString(thumbnailIndex).replaceAll("//", "/"));
        if (thumbnail != null) {
            Logs.debug(PagesGalleryFragment.TAG, thumbnail.getWidth() + " " + thumbnail.getHeight());
        }
        imageView.setImageBitmap(thumbnail);
        view.setTag(cursor.getString(sheetIdIndex));
        super.bindView(view, context, cursor);
    }
}
