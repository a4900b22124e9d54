/*
 * Chooses the camera access implementation by platform version: id-based camera calls from
 * Gingerbread on, a single-camera fallback before it.
 */
package net.seldalio.scanner.capture.camera;

import android.os.Build;

public class CameraApiFactory {
	public static CameraApi create() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return new ModernCameraApi();
		} else
			return new LegacyCameraApi();
	}
}
