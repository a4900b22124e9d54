package net.seldalio.scanner.capture;

import android.hardware.Camera;

final class CameraFlashModeListener implements RotationCallback {
	final CameraActivity activity;

	CameraFlashModeListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRotation(int nextMode) {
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
