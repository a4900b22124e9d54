/*
 * Abstract camera access: count the cameras, open one by id, and fill a CameraDescriptor with its
 * orientation and facing.
 */
package net.seldalio.scanner.capture.camera;

import android.hardware.Camera;

public abstract class CameraApi extends CameraApiFactory {
	public abstract int getCameraCount();

	public abstract Camera openCamera(int cameraId);

	public abstract void readCameraInfo(int cameraId, CameraDescriptor descriptor);
}
