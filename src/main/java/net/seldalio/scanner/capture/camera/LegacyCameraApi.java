/*
 * Single-camera fallback that ignores the camera id, opens the default camera, and reports it as
 * back-facing with a fixed orientation of 270 degrees.
 */
package net.seldalio.scanner.capture.camera;

import android.hardware.Camera;

public final class LegacyCameraApi extends CameraApi {
	public final int getCameraCount() {
		return 1;
	}

	public final Camera openCamera(int cameraId) {
		return Camera.open();
	}

	public final void readCameraInfo(int cameraId, CameraDescriptor cameraDescriptor) {
		cameraDescriptor.facing = 0;
		cameraDescriptor.orientation = 270;
	}
}
