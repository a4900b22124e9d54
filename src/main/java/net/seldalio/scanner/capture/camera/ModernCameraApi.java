package net.seldalio.scanner.capture.camera;

import android.hardware.Camera;

public final class ModernCameraApi extends CameraApi {
	public final int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	public final Camera openCamera(int i) {
		return Camera.open(i);
	}

	public final void readCameraInfo(int i, CameraDescriptor cameraDescriptor) {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(i, cameraInfo);

		cameraDescriptor.orientation = cameraInfo.orientation;
		cameraDescriptor.facing = cameraInfo.facing == 0 ? 0 : 1;
	}
}
