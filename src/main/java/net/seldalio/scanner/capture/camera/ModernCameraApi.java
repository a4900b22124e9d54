/*
 * Camera access through the id-based android.hardware.Camera calls, with orientation and facing
 * read from Camera.CameraInfo.
 */
package net.seldalio.scanner.capture.camera;

import android.hardware.Camera;

public final class ModernCameraApi extends CameraApi {
	public final int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	public final Camera openCamera(int cameraId) {
		return Camera.open(cameraId);
	}

	public final void readCameraInfo(int cameraId, CameraDescriptor cameraDescriptor) {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);

		cameraDescriptor.orientation = cameraInfo.orientation;
		// Every facing other than back, such as front, maps to 1, matching the 0/1 encoding the
		// legacy fallback uses.
		cameraDescriptor.facing = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 0 : 1;
	}
}
