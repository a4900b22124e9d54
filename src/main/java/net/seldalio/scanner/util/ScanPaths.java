/*
 * Builds file paths under a scanner folder on external storage: temporary camera images go in a
 * tmp folder, and per-scan images go in a metadata subfolder named after the scan. Each path
 * getter that goes through getTempDir or getSessionDir first creates the directory and a .nomedia
 * marker in the root, so returned paths can be written to directly. It also sanitizes names,
 * copies files and checks whether a path lies under the root.
 */
package net.seldalio.scanner.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ScanPaths {

    private static final String ROOT_DIR     = Environment.getExternalStorageDirectory() + "/scanner/";

    private static final String METADATA_DIR = ROOT_DIR + "/metadata/";

    public static String getRootDir() {
        return ROOT_DIR;
    }

    /**
     * For page index 2 this is <root>tmp/camera-image-perspective-2.jpg.
     */
    public static String perspectiveImagePath(final int pageIndex) {
        return getTempDir() + String.format("camera-image-perspective-%d.jpg", pageIndex);
    }

    public static String originalImagePath(final String scanName, final String imageName) {
        return getSessionDir(scanName) + imageName + "-original.jpg";
    }

    public static void ensureDirectory(final String path) {
        // mkdirs also creates missing parent folders and simply returns false when the directory
        // already exists.
        new File(path).mkdirs();
        final String noMediaPath = ROOT_DIR + ".nomedia";
        try {
            // createNewFile leaves an existing marker alone; a failure is only printed, not
            // thrown.
            new File(noMediaPath).createNewFile();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    public static String getTempDir() {
        final String path = ROOT_DIR + "tmp/";
        ensureDirectory(path);
        return path;
    }

    public static String getSessionDir(final String scanName) {
        ensureDirectory(METADATA_DIR + "/" + scanName + "/");
        return METADATA_DIR + "/" + scanName + "/";
    }

    public static String scannedImagePath(final String scanName, final String imageName) {
        return getSessionDir(scanName) + imageName + "-scanned.jpg";
    }

    public static String cameraImagePath() {
        return getTempDir() + "camera-image.jpg";
    }

    public static boolean isInRootDir(final String filePath) {
        // A plain prefix check on the string, so the path must be written in the same form as the
        // root.
        return filePath.startsWith(ROOT_DIR);
    }

    public static String thumbLargePath(final String scanName, final String imageName) {
        return getSessionDir(scanName) + imageName + "-thumb-large.jpg";
    }

    public static String cameraProcessingImagePath() {
        return getTempDir() + "camera-image-processing.jpg";
    }

    public static String sanitizeFileName(final String fileName) {
        final StringBuilder sanitized = new StringBuilder();
        final String reservedChars = "/\\:*+~|<> !?%";
        for (int i = 0, len = fileName.length(); i < len; i++) {
            // Each reserved character becomes an underscore, so "a b?c" gives "a_b_c"; the output
            // keeps the input length.
            sanitized.append(reservedChars.indexOf(fileName.charAt(i)) == -1 ? fileName.charAt(i) : "_");
        }

        return sanitized.toString();
    }

    public static String thumbMicroPath(final String scanName, final String imageName) {
        return getSessionDir(scanName) + imageName + "-thumb-micro.jpg";
    }

    public static String getWorkingDir() {
        return getTempDir();
    }

    public static void copyFile(final String inPath, final String outPath) throws IOException {
        final File source = new File(inPath);

        // The output stream is opened inside the try, so the input is closed even if opening the
        // output fails.
        final FileInputStream in = new FileInputStream(source);
        try {
            final FileOutputStream out = new FileOutputStream(new File(outPath));
            try {
                final byte[] byteBuffer = new byte[2465792];
                int bytesRead;
                // read returns -1 at end of file; only the bytes actually read are written.
                while ((bytesRead = in.read(byteBuffer)) != -1) {
                    out.write(byteBuffer, 0, bytesRead);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static boolean cameraImageExists() {
        return new File(cameraImagePath()).exists();
    }
}
