// A device stand-in for the phone's camera under Robolectric: ShadowCamera answers only the three-argument
// Camera.takePicture, while the app calls the four-argument one, and keeps Camera.autoFocus's callback without
// answering. This shadow answers both as a camera does: autoFocus with success, and takePicture with the JPEG bytes
// of the image file named by the system property "scanner.camera.image", each to the app's own callbacks on the
// main looper. The flash modes it supports are those listed (comma-separated) by the system property
// "scanner.camera.flash", if set, else Robolectric's.
package net.seldalio.scanner.stubs;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {
    @RealObject
    private Camera camera;

    // the lens focuses at once, and the app hears of it on the main looper
    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Focus always succeeds here, while a real camera can report false.
                callback.onAutoFocus(true, camera);
            }
        });
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        String flashModes = System.getProperty("scanner.camera.flash");
        if (flashModes != null) {
            parameters.set("flash-mode-values", flashModes);
        }
        return parameters;
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        final byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(System.getProperty("scanner.camera.image")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) shutter.onShutter();
                if (raw != null) raw.onPictureTaken(null, camera);
                if (postview != null) postview.onPictureTaken(null, camera);
                if (jpeg != null) jpeg.onPictureTaken(data, camera);
            }
        });
    }
}
