/*
 * Runs once the source image for the filter preview has loaded. It stores the bitmap, sets a
 * default filter if none is set, starts processing, then swaps the progress bar for the image and
 * enables the controls.
 */
package net.seldalio.scanner.ui.fragments;

import android.graphics.Bitmap;
import android.view.View;

import net.seldalio.scanner.util.BitmapCallback;

final class FilterPreviewCallback implements BitmapCallback {
    final FilterProcessingFragment fragment;

    FilterPreviewCallback(FilterProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String filePath) {
        fragment.sourceBitmap = bitmap;

        // The default is chosen before runFilterTask so the task reads a complete edit state.
        if (fragment.editState.getFilter() == null) {
            FilterProcessingFragment.applyDefaultFilter(fragment);
        }

        FilterProcessingFragment.runFilterTask(fragment);
        FilterProcessingFragment.highlightSelectedFilter(fragment);
        fragment.correctedImage.setVisibility(View.VISIBLE);
        fragment.progressBar.setVisibility(View.GONE);

        fragment.enableControls();
    }
}
