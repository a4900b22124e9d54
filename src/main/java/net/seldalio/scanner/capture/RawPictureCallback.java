/*
 * Raw-image callback passed to takePicture; it ignores the raw data.
 */
package net.seldalio.scanner.capture;

import android.hardware.Camera;

final class RawPictureCallback implements Camera.PictureCallback {
	final CameraActivity activity;

	RawPictureCallback(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
	}
}
