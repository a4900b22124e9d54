/*
 * Holds a view, an overlay and a reset-zoom flag so that the setImageOverlay call can be queued
 * and made later by whoever runs it.
 */
package net.seldalio.scanner.ui.widget;

final class ImageSetRunnable implements Runnable {
    final ImageViewTouchBase view;
    final ImageOverlay image;
    final boolean resetZoom;

    ImageSetRunnable(ImageViewTouchBase v, ImageOverlay image, boolean resetZoom) {
        this.view = v;
        this.image = image;
        this.resetZoom = resetZoom;
    }

    @Override
    public final void run() {
        this.view.setImageOverlay(this.image, this.resetZoom);
    }
}
