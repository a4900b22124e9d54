/*
 * Reports whether the resource flag asks for a two-pane layout; its value follows the resource
 * configuration.
 */
package net.seldalio.scanner.util;

import android.content.Context;

import net.seldalio.scannerfree.R;

public final class LayoutUtils {

    public static boolean isTwoPane(final Context context) {
        return context.getResources().getBoolean(R.bool.use_two_pane);
    }
}
