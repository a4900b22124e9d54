/*
 * One queued decode job, filled in by BitmapLoader.load; a rotation of 0 means the decoded bitmap
 * is not rotated.
 */
package net.seldalio.scanner.util;

import android.graphics.BitmapFactory;

final class LoadRequest {

    final BitmapLoader loader;

    public String path;

    public String key;

    public BitmapCallback callback;

    public BitmapFactory.Options options;

    int rotation;

    LoadRequest(final BitmapLoader loader) {
        this.loader = loader;
    }
}
