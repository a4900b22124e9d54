/*
 * Seek-bar listener for FilterProcessingFragment that acts only when the user releases the thumb.
 * It writes the bar's position into the edit state's contrast value, then starts a new filter run
 * unless one is already marked as running.
 */
package net.seldalio.scanner.ui.fragments;

import android.graphics.Bitmap;
import android.widget.SeekBar;

final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    final FilterProcessingFragment fragment;

    BrightnessSeekListener(FilterProcessingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Intermediate positions are ignored, so dragging does not start a filter run for every step.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        fragment.editState.setContrast(seekBar.getProgress());
        // A release during a running task only updates the edit state; no second task is queued.
        if (!fragment.processing) {
            new FilterTask(fragment).execute(new Bitmap[]{fragment.sourceBitmap});
        }
    }
}
