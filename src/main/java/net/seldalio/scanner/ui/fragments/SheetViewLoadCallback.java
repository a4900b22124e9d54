/*
 * Bitmap-loader callback for the single-sheet view. It passes the image to imageView, hides the
 * progress bar and shows the image. It also keeps the bitmap in the fragment's bitmap field.
 */
package net.seldalio.scanner.ui.fragments;

import android.graphics.Bitmap;
import android.view.View;

import net.seldalio.scanner.util.BitmapCallback;

final class SheetViewLoadCallback implements BitmapCallback {

    final SheetViewFragment fragment;

    SheetViewLoadCallback(SheetViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onBitmapLoaded(Bitmap image, String tag) {
        fragment.imageView.setImageBitmap(image, true);
        fragment.progressBar.setVisibility(View.GONE);
        fragment.imageView.setVisibility(View.VISIBLE);
        fragment.bitmap = image;
    }
}
