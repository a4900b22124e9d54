package net.seldalio.scanner.capture;

import android.content.Context;
import android.os.Build;
import android.view.OrientationEventListener;

final class DeviceRotationListener extends OrientationEventListener
{
    private int lastOrientation;

    final CameraActivity activity;

    public DeviceRotationListener(CameraActivity cameraActivity, Context context)
    {
        super(context);
        lastOrientation = -1;
        activity = cameraActivity;
    }

    public final void onOrientationChanged(int i)
    {
        if(i != -1)
        {
            // Snap the sensor angle to the nearest multiple of 90 degrees
            activity.deviceOrientation = ((i + 45) / 90) * 90 % 360;
            int j = activity.deviceOrientation;
            int k;
            if(Build.VERSION.SDK_INT >= 9)
            {
                switch(activity.getWindowManager().getDefaultDisplay().getRotation())
                {
                case 0:
                    k = 0;
                    break;
                case 1:
                    k = 90;
                    break;
                case 2:
                    k = 180;
                    break;
                case 3:
                    k = 270;
                    break;
                default:
                    k = 0;
                    break;
                }
            } else
            {
                k = 0;
            }
            int j1 = j + k;
            if(activity.pendingRotation != j1)
            {
                activity.pendingRotation = j1;
            }
            if(lastOrientation != activity.deviceOrientation)
            {
                boolean flag = lastOrientation == -1;
                activity.animateRotation(flag, activity.deviceOrientation);
            }
            lastOrientation = activity.deviceOrientation;
        }
    }
}
