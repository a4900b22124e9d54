/*
 * Postview-image callback passed to takePicture; it ignores the data it receives.
 */
package net.seldalio.scanner.capture;

import android.hardware.Camera;

final class PostviewPictureCallback implements Camera.PictureCallback {
	final CameraActivity activity;

	PostviewPictureCallback(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
	}
}
