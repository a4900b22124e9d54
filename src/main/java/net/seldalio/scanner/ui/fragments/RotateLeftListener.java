/*
 * Click listener that rotates the fragment's preview by -90 degrees. It records the turn in the
 * edit state, replaces previewBitmap with the rotated result and displays it. sourceBitmap is left
 * as is.
 */
package net.seldalio.scanner.ui.fragments;

import android.view.View;

import net.seldalio.scanner.util.BitmapUtils;

final class RotateLeftListener implements View.OnClickListener {
    final FilterProcessingFragment fragment;

    RotateLeftListener(FilterProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.editState.rotateLeft();
        fragment.previewBitmap = BitmapUtils.rotate(fragment.previewBitmap, -90);
        fragment.correctedImage.setImageBitmap(fragment.previewBitmap);
        // Forces a redraw with the replaced bitmap.
        fragment.correctedImage.invalidate();
    }
}
