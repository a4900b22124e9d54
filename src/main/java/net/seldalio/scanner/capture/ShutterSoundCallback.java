/*
 * Shutter callback passed to takePicture; its onShutter does nothing.
 */
package net.seldalio.scanner.capture;

import android.hardware.Camera;

final class ShutterSoundCallback implements Camera.ShutterCallback {
	final CameraActivity activity;

	ShutterSoundCallback(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onShutter() {
	}
}
