package net.seldalio.scanner.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

final class LoadWorker implements Runnable {

    final BitmapLoader loader;

    LoadWorker(final BitmapLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {

        // loop through all the jobs in the request queue
        while (loader.hasRequests()) {

            // pick up the next request
            LoadRequest request;
            try {

                // take the next loading request in the queue
                request = loader.requestQueue.take();

                // decode the bitmap and build a response with the provided callback and key
                Bitmap image = BitmapFactory.decodeFile(request.path, request.options);
                // A failed decode gives null, which is passed on unrotated.
                if (request.rotation != 0 && image != null) {
                    image = BitmapUtils.rotate(image, request.rotation);
                }

                // Posted to the main handler so the callback runs there, not on this thread.
                loader.mainHandler.post(new DeliverTask(this, request, image));

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
