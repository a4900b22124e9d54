/*
 * Receives finished thumbnail loads for one row's image view, caching each result by path and
 * showing it only while the view's tag still holds that path.
 */
package net.seldalio.scanner.ui.fragments;

import android.graphics.Bitmap;
import android.widget.ImageView;

import net.seldalio.scanner.util.BitmapCallback;

final class DocumentThumbnailLoadCallback implements BitmapCallback {
    final DocumentListAdapter adapter;
    final ImageView thumbView;

    DocumentThumbnailLoadCallback(DocumentListAdapter adapter,
                                  ImageView thumbView) {
        this.adapter = adapter;
        this.thumbView = thumbView;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String filePath) {
        // A failed load caches the placeholder, so later binds hit the cache instead of retrying;
        // the view already shows the placeholder.
        if (bitmap == null) {
            adapter.thumbnailCache.put(filePath, adapter.fragment.pendingThumb);
        } else if (filePath.equals(thumbView.getTag())) {
            adapter.thumbnailCache.put(filePath, bitmap);
            thumbView.setImageBitmap(bitmap);
        }
    }
}
