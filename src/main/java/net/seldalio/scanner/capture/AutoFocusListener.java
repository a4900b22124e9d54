/*
 * Stores the camera's autofocus result in the activity's shared focus state as success or fail,
 * which later lets a shutter press shoot at once.
 */
package net.seldalio.scanner.capture;

import android.hardware.Camera;

import net.seldalio.scanner.util.Logs;

final class AutoFocusListener implements Camera.AutoFocusCallback {
	final CameraActivity activity;

	AutoFocusListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		// Locking means the shutter was pressed while focusing, so the deferred capture runs here.
		if (activity.focusState == CameraActivity.FOCUS_STATE_LOCKING) {
			Logs.debug(CameraActivity.TAG, "Focused");
			if (success)
				activity.focusState = CameraActivity.FOCUS_STATE_SUCCESS;
			else
				activity.focusState = CameraActivity.FOCUS_STATE_FAIL;

			activity.takePicture();
		}
		else if (activity.focusState == CameraActivity.FOCUS_STATE_FOCUSING) {
			if (success)
				activity.focusState = CameraActivity.FOCUS_STATE_SUCCESS;
			else
				activity.focusState = CameraActivity.FOCUS_STATE_FAIL;
		}
		else {
			// nothing to do in the other focus states
		}
	}
}
