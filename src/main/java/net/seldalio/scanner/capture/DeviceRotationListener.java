/*
 * Turns raw orientation sensor angles into rotation state on the camera activity. Each known
 * reading is snapped to 0, 90, 180 or 270 and stored as deviceOrientation. The display's own
 * rotation is added to that angle to form pendingRotation. When the snapped angle differs from the
 * previous one, the activity's rotation animation runs, flagged as the first one if no angle has
 * been seen yet.
 */
package net.seldalio.scanner.capture;

import android.content.Context;
import android.os.Build;
import android.view.OrientationEventListener;
import android.view.Surface;

final class DeviceRotationListener extends OrientationEventListener
{
    /**
     * Snapped angle from the previous known reading; -1 until then, which lets
     * onOrientationChanged flag the first animation.
     */
    private int lastOrientation;

    final CameraActivity activity;

    public DeviceRotationListener(CameraActivity cameraActivity, Context context)
    {
        super(context);
        lastOrientation = -1;
        activity = cameraActivity;
    }

    public final void onOrientationChanged(int orientation)
    {
        // Unknown readings are skipped entirely and leave all state as it was; for known ones, 350
        // snaps to (395/90)*90 = 360, then % 360 gives 0, and 130 snaps to 90.
        if(orientation != ORIENTATION_UNKNOWN)
        {
            // Snap the sensor angle to the nearest multiple of 90 degrees
            activity.deviceOrientation = ((orientation + 45) / 90) * 90 % 360;
            int displayRotation;
            // Before Gingerbread the display rotation is not queried and counts as 0.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            {
                switch(activity.getWindowManager().getDefaultDisplay().getRotation())
                {
                case Surface.ROTATION_0:
                    displayRotation = 0;
                    break;
                case Surface.ROTATION_90:
                    displayRotation = 90;
                    break;
                case Surface.ROTATION_180:
                    displayRotation = 180;
                    break;
                case Surface.ROTATION_270:
                    displayRotation = 270;
                    break;
                default:
                    displayRotation = 0;
                    break;
                }
            } else
            {
                displayRotation = 0;
            }
            // The sum is not reduced modulo 360, so it can reach 540 (270 + 270).
            int rotation = activity.deviceOrientation + displayRotation;
            if(activity.pendingRotation != rotation)
            {
                activity.pendingRotation = rotation;
            }
            // The animation runs only when the snapped angle changes, not on every sensor reading.
            if(lastOrientation != activity.deviceOrientation)
            {
                boolean first = lastOrientation == -1;
                activity.animateRotation(first, activity.deviceOrientation);
            }
            lastOrientation = activity.deviceOrientation;
        }
    }
}
