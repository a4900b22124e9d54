/*
 * Event posted by CornerConfirmClickListener once the corners pass validation. It carries the
 * fragment and the source bitmap for the next step.
 */
package net.seldalio.scanner.ui.fragments;

import android.graphics.Bitmap;

public final class CornersConfirmedEvent {

    public final Bitmap bitmap;

    final CornerProcessingFragment fragment;

    public CornersConfirmedEvent(CornerProcessingFragment fragment, Bitmap bitmap) {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }
}
