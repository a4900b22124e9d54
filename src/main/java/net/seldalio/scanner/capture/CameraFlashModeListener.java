/*
 * Turns a flash button index (0 off, 1 on, 2 auto) into the camera's flash mode and writes it to
 * the camera parameters.
 */
package net.seldalio.scanner.capture;

import android.hardware.Camera;

final class CameraFlashModeListener implements FlashModeListener {
	final CameraActivity activity;

	CameraFlashModeListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFlashModeChanged(int nextMode) {
		// Skipped unless capture and focus are idle; applied only when flash is supported.
		if (activity.isReadyForCapture()) {
			String mode = "";
			switch (nextMode) {
				case 2:
					mode = Camera.Parameters.FLASH_MODE_AUTO;
					break;
				case 0:
					mode = Camera.Parameters.FLASH_MODE_OFF;
					break;
				case 1:
					mode = Camera.Parameters.FLASH_MODE_ON;
					break;
			}

			if (activity.hasFlash) {
				Camera.Parameters parms = activity.camera.getParameters();
				parms.setFlashMode(mode);
				activity.camera.setParameters(parms);
			}
		}
	}
}
