/*
 * Carries the bitmap, its corner quadrilateral and the JPEG output path for SaveImageTask.
 */
package net.seldalio.scanner.tasks;

import android.graphics.Bitmap;

import net.seldalio.scanner.types.Quadrilateral;

public final class SaveImageParams {
    public Bitmap bitmap;
    public Quadrilateral quadrilateral;
    public String outputPath;
}
