/*
 * Straightens the bitmap of the first SaveImageParams along its quadrilateral using
 * NativeImageCore and writes it as a quality-100 JPEG to the output path. Returns the bitmap, or
 * null when correction, opening the file or closing it fails.
 */
package net.seldalio.scanner.tasks;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.seldalio.scanner.imagecore.NativeImageCore;
import net.seldalio.scanner.util.CallbackTask;
import net.seldalio.scanner.util.Logs;

public class SaveImageTask extends CallbackTask {
    private static final String TAG = Logs.tagFor(SaveImageTask.class);

    @Override
    protected Object doInBackground(Object[] saveImageParams) {
        return saveBitmap((SaveImageParams[]) saveImageParams);
    }

    private static Bitmap saveBitmap(SaveImageParams... params) {
        Bitmap bitmap = null;

        try {
            // Any RuntimeException from the native correction ends the task with null.
            bitmap = NativeImageCore.getInstance()
                                    .correctPerspective(params[0].bitmap, params[0].quadrilateral);
        } catch (RuntimeException e) {
            return null;
        }

        FileOutputStream fileStream;
        try {
            fileStream = new FileOutputStream(params[0].outputPath);
        } catch (FileNotFoundException e) {
            return null;
        }

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);
        // Recycled right after compress has written the pixels into the stream.
        bitmap.recycle();
        try {
            fileStream.close();
        } catch (IOException e) {
            return null;
        }

        return bitmap;
    }
}
