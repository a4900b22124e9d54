/*
 * Receives a thumbnail load for one list row. The callback is created once per holder and reused
 * when the row is rebound, so a load may finish after the row has moved to another sheet. It
 * therefore compares the load tag with the ImageView's current tag, which holds the sheet id.
 */
package net.seldalio.scanner.ui.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import net.seldalio.scanner.util.BitmapCallback;

final class ThumbnailLoadCallback implements BitmapCallback {

    final SheetListAdapter adapter;
    final ImageView thumbnail;
    final ProgressBar progressBar;

    ThumbnailLoadCallback(SheetListAdapter adapter, ImageView thumbnail, ProgressBar progressBar) {
        this.adapter = adapter;
        this.thumbnail = thumbnail;
        this.progressBar = progressBar;
    }

    @Override
    public final void onBitmapLoaded(Bitmap image, String tag) {
        // A matching tag shows the image and hides the progress bar. A mismatch means the row now
        // shows another sheet, so the unused bitmap is recycled instead of displayed.
        if (tag.equals(thumbnail.getTag())) {
            progressBar.setVisibility(View.GONE);
            thumbnail.setVisibility(View.VISIBLE);
            thumbnail.setImageBitmap(image);
        } else {
            if (image != null && !image.isRecycled()) {
                image.recycle();
            }
        }
    }
}
