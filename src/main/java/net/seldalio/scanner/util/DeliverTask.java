/*
 * Runnable that the decode worker posts to the main-thread handler to hand the result to the
 * request's callback.
 */
package net.seldalio.scanner.util;

import android.graphics.Bitmap;

/*
 * Runnable that invokes the request's callback in main thread.
 */
final class DeliverTask implements Runnable {

    final LoadWorker worker;

    final LoadRequest request;

    final Bitmap bitmap;

    DeliverTask(final LoadWorker worker, final LoadRequest request, final Bitmap bitmap) {
        this.worker = worker;
        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // The bitmap is null when decoding failed, so callbacks must handle null.
        request.callback.onBitmapLoaded(bitmap, request.key);
    }
}
