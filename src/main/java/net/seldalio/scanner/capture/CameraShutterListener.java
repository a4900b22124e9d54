/*
 * Decides what a shutter press does: show an upgrade dialog at the batch or document limit, ignore
 * it while paused, or shoot now or after autofocus ends. A half-press starts or cancels autofocus.
 */
package net.seldalio.scanner.capture;

import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.ScannerApplication;
import net.seldalio.scanner.ui.fragments.dialogs.UpgradeDialogFragment;
import net.seldalio.scannerfree.R;

final class CameraShutterListener implements ShutterCallback {
	final CameraActivity activity;

	CameraShutterListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onShutter() {
		((ScannerApplication) activity.getApplication()).getDocumentStore();
		// The fixed three-image cap is checked before the intent's document limit.
		if (activity.imagePaths.size() >= 3) {
			UpgradeDialogFragment fragment =
					UpgradeDialogFragment.newInstance(R.string.batch_limit_reached);
			fragment.show(activity.getSupportFragmentManager(), "upgrade_tag");
		}
		else if (activity.imagePaths.size() >= activity.documentLimit) {
			UpgradeDialogFragment fragment =
					UpgradeDialogFragment.newInstance(R.string.current_document_limit_reached);
			fragment.show(activity.getSupportFragmentManager(), "upgrade_tag");
		}
		else if (activity.paused) {
			/* pause */
		}
		else {
			Logs.debug(CameraActivity.TAG, "doSnap");
			// A finished focus attempt, or no autofocus, allows shooting at once.
			if (activity.focusState == CameraActivity.FOCUS_STATE_SUCCESS
					|| activity.focusState == CameraActivity.FOCUS_STATE_FAIL
					|| !activity.hasAutoFocus) {
				Logs.debug(CameraActivity.TAG, "0");
				activity.takePicture();
			}
			else if (activity.focusState == CameraActivity.FOCUS_STATE_FOCUSING) {
				Logs.debug(CameraActivity.TAG, "1");
				// Defers the shot: AutoFocusListener takes the picture when focusing ends.
				activity.focusState = CameraActivity.FOCUS_STATE_LOCKING;
			}
			else if (activity.focusState == CameraActivity.FOCUS_STATE_IDLE) {
				Logs.debug(CameraActivity.TAG, "2");
			}
		}
	}

	@Override
	public final void onFocusChanged(boolean pressed) {
		activity.triggerAutoFocus(pressed);
	}
}
