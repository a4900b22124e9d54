/*
 * Flips the saved grid visibility preference on click and then shows or hides the grid overlay to
 * match.
 */
package net.seldalio.scanner.capture;

import android.view.View;

final class GridToggleClickListener implements View.OnClickListener {
	final CameraActivity activity;

	GridToggleClickListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		boolean visible = activity.isWidgetEnabled("grid");
		if (visible)
			activity.saveWidgetState("grid", false);
		else
			activity.saveWidgetState("grid", true);
		// Reapplied from the just-committed preference.
		activity.updateWidgetView("grid", activity.gridWidget);
	}
}
