/*
 * Receives a decoded bitmap together with the key its request carried.
 */
package net.seldalio.scanner.util;

import android.graphics.Bitmap;

public interface BitmapCallback {

    void onBitmapLoaded(Bitmap image, String key);

}
