package net.seldalio.scanner.util;

import android.graphics.BitmapFactory;
import android.os.Handler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/*
 * Decodes images in a background thread.
 * 
 * Called from the main thread to request a bitmap be decoded. When done decoding the image it executes the callback
 * back in the main thread.
 **/
public class BitmapLoader {

    private static final String LOG_TAG = Logs.tagFor(BitmapLoader.class);

    // FIFO queue for requests to decode bitmaps
    final BlockingQueue<LoadRequest> requestQueue = new LinkedBlockingQueue<LoadRequest>();

    // handler for dispatching callbacks in main thread
    final Handler mainHandler = new Handler();

    // decoder runnable
    private final LoadWorker workerLoop = new LoadWorker(this);

    // single thread loop to keep decoding requests until queue is empty
    private Thread worker = new Thread(workerLoop);

    public final void load(final String path, final String key, final BitmapFactory.Options options,
        final BitmapCallback callback) {
        // A rotation of 0 delivers the bitmap as decoded.
        load(path, key, options, callback, 0);
    }

    // synchronized with hasRequests: a request is either seen by the running worker or starts a new one
    public final synchronized void load(final String path, final String key, final BitmapFactory.Options options,
        final BitmapCallback callback, final int rotateDegrees) {

        // build up a load request and push it into the queue
        final LoadRequest request = new LoadRequest(this);
        request.path = path;
        request.key = key;
        request.options = options;
        request.callback = callback;
        request.rotation = rotateDegrees;

        try {
            // The queue is unbounded, so put never waits for space.
            requestQueue.put(request);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // start decoding in background thread
        switch (worker.getState()) {
            // Falls through, so the replacement thread is started below.
            case TERMINATED:
                // a finished thread cannot be restarted, so make a new one
                worker = new Thread(workerLoop);
            // Falls through as well. In any other state a worker is alive and will take the queued
            // request.
            case NEW:
                worker.start();
            case BLOCKED:
            case TIMED_WAITING:
                // do nothing
        }
    }

    // the worker's check for more requests; on an empty queue it leaves a new thread for the next load to start,
    // as the finishing one may still look runnable then
    final synchronized boolean hasRequests() {
        if (requestQueue.size() != 0) {
            return true;
        }
        worker = new Thread(workerLoop);
        return false;
    }
}
