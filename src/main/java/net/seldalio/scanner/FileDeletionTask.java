/*
 * Background task that recursively deletes a File through ScannerApplication.deleteRecursively,
 * away from the UI thread, and returns null.
 */
package net.seldalio.scanner;

import android.os.AsyncTask;

import java.io.File;

final class FileDeletionTask extends AsyncTask {
    final ScannerApplication application;

    FileDeletionTask(ScannerApplication application) {
        super();

        this.application = application;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // execute must be given a File as its first argument; anything else makes this cast throw
        // on the background thread.
        File deleteMe = (File) params[0];

        application.deleteRecursively(deleteMe);

        return null;
    }
}
