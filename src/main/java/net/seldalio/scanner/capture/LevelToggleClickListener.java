/*
 * Flips the saved level visibility preference on click and then shows or hides the level widget to
 * match.
 */
package net.seldalio.scanner.capture;

import android.view.View;

final class LevelToggleClickListener implements View.OnClickListener {
	final CameraActivity activity;

	LevelToggleClickListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		boolean visible = activity.isWidgetEnabled("level");
		if (visible)
			activity.saveWidgetState("level", false);
		else
			activity.saveWidgetState("level", true);
		// Reapplied from the just-committed preference.
		activity.updateWidgetView("level", activity.levelWidget);
	}
}
