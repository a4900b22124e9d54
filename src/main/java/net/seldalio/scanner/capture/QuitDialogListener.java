/*
 * Closes the camera screen when the quit-without-saving dialog returns item 0; other results leave
 * it open.
 */
package net.seldalio.scanner.capture;

import net.seldalio.scanner.ui.fragments.dialogs.DialogResultListener;

final class QuitDialogListener implements DialogResultListener {
	final CameraActivity activity;

	QuitDialogListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onDialogResult(int item, Object state) {
		if (item == 0)
			activity.finish();
		return false;
	}
}
