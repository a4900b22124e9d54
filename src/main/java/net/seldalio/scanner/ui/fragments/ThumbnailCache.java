/*
 * An LRU cache of list thumbnails, limited to 2 MB of estimated pixel memory.
 */
package net.seldalio.scanner.ui.fragments;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class ThumbnailCache extends LruCache<String, Bitmap> {
    final DocumentListAdapter adapter;
    final DocumentListFragmentBase fragment;

    ThumbnailCache(DocumentListAdapter adapter,
                   DocumentListFragmentBase fragment) {
        super(2 * 1024 * 1024); // 2 mb cache
        this.adapter = adapter;
        this.fragment = fragment;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Each bitmap counts as 4 bytes per pixel whatever its config. For example, a 100 x 150
        // thumbnail counts as 60,000 bytes, so about 34 fit before the least recently used entries
        // are evicted.
        return value.getWidth() * 4 * value.getHeight();
    }
}
