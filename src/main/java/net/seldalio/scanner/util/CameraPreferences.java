package net.seldalio.scanner.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values read from preferences are used to configure camera features.
 */
public final class CameraPreferences {

    public static boolean useSystemCamera(final Context context) {
        // False when the preference has never been set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferences_system_camera", false);
    }
}
