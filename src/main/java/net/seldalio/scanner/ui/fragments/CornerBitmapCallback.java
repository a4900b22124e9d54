/*
 * Receives the loaded source image for the corner editor and prepares the fragment around it. A
 * null image shows an error toast and finishes the activity. Otherwise the callback sets default
 * corners covering the whole image and stores a scale factor. It then shows the rotated image in
 * cornersView with the magnifier and swaps the progress bar for the editor. Finally it either
 * applies the default corners and enables the buttons, or starts automatic corner detection.
 */
package net.seldalio.scanner.ui.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import net.seldalio.scanner.types.Point;
import net.seldalio.scanner.types.Quadrilateral;
import net.seldalio.scanner.ui.widget.ImageOverlay;
import net.seldalio.scanner.util.BitmapCallback;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scannerfree.R;

final class CornerBitmapCallback implements BitmapCallback {

    final CornerProcessingFragment fragment;
    final int rotation;
    final boolean autoDetect;
    final int imageWidth;

    CornerBitmapCallback(CornerProcessingFragment fragment, int imageWidth, int rotation, boolean autoDetect) {
        this.fragment = fragment;
        this.imageWidth = imageWidth;
        this.rotation = rotation;
        this.autoDetect = autoDetect;
    }

    @Override
    public final void onBitmapLoaded(Bitmap image, String tag) {
        fragment.sourceBitmap = image;
        // When the fragment is detached, getActivity is null and nothing further happens, so the
        // progress bar stays visible.
        if (fragment.sourceBitmap == null) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                Toast.makeText(
                        activity.getApplicationContext(),
                        R.string.error_bitmap_not_found,
                        Toast.LENGTH_SHORT)
                    .show();
                activity.finish();
            }
        } else {
            // Default corners span the whole image
            fragment.detectedCorners = new Quadrilateral(new Point[]{
                new Point(0.0F, 0.0F),
                new Point(fragment.sourceBitmap.getWidth() - 1, 0.0F),
                new Point(fragment.sourceBitmap.getWidth() - 1, fragment.sourceBitmap.getHeight() - 1),
                new Point(0.0F, fragment.sourceBitmap.getHeight() - 1)
            });
            // The scale maps loaded-bitmap pixels to the given imageWidth: 3200 over an 800-wide
            // bitmap gives 4.0. The float cast keeps fractions, so 1000 over 800 gives 1.25 rather
            // than 1.
            fragment.scanState.setScale((float) imageWidth / fragment.sourceBitmap.getWidth());

            fragment.cornersView.setImageOverlay(
                    new ImageOverlay(
                        fragment.sourceBitmap,
                        rotation),
                    true);

            // Add magnifier view
            fragment.cornersView.setMagnifier(fragment.magnifierView);
            fragment.cornersView.setVisibility(View.VISIBLE);
            fragment.progressBar.setVisibility(View.GONE);

            Logs.debug(CornerProcessingFragment.TAG, "Image width: " + imageWidth);
            // Without auto-detection the buttons are enabled at once. With it, enabling is left to
            // the detection result.
            if (!autoDetect) {
                fragment.setCorners(fragment.detectedCorners);
                fragment.enableButtons();
            } else {
                fragment.startCornerDetection();
            }
        }
    }
}
