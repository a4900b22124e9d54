/*
 * Click handler that moves the activity's settings drawer on to its next view each time it is
 * clicked.
 */
package net.seldalio.scanner.capture;

import android.view.View;

final class NextViewClickListener implements View.OnClickListener
{
    final CameraActivity activity;

    NextViewClickListener(CameraActivity cameraActivity)
    {
        activity = cameraActivity;
    }

    public final void onClick(View view)
    {
        activity.settingsDrawer.showNext();
    }
}
