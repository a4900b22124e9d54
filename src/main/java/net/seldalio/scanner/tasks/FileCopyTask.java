/*
 * Copies each source path to its destination with ScanPaths.copyFile. Returns a Boolean that is
 * true only when every copy succeeded.
 */
package net.seldalio.scanner.tasks;

import android.content.Context;

import java.io.IOException;

import net.seldalio.scanner.util.CallbackTask;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.util.ScanPaths;

public final class FileCopyTask extends CallbackTask {
    private static final String TAG = Logs.tagFor(FileCopyTask.class);
    private Context context;

    public FileCopyTask(final Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] files) {
        return copyFiles((FileCopyParams[]) files);
    }

    private static Boolean copyFiles(FileCopyParams... files) {
        boolean result = true;

        // A failing pair does not stop the rest, and an empty array returns true.
        for (FileCopyParams file : files) {
            try {
                ScanPaths.copyFile(file.source, file.destination);
            } catch (IOException e) {
                result = false;
            }
        }

        return result;
    }
}
