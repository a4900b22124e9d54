package net.seldalio.scanner.ui.widget;

final class ImageSetRunnable implements Runnable {
    final ImageViewTouchBase view;
    final ImageOverlay image;
    final boolean animate;

    ImageSetRunnable(ImageViewTouchBase v, ImageOverlay image, boolean b) {
        this.view = v;
        this.image = image;
        this.animate = b;
    }

    @Override
    public final void run() {
        this.view.setImageOverlay(this.image, this.animate);
    }
}
