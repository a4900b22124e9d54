/*
 * Wraps a single Activity reference, fixed at construction and exposed as a public field.
 */
package net.seldalio.scanner.util;

import android.app.Activity;

public final class ActivityHolder {

    public final Activity activity;

    public ActivityHolder(final Activity activity) {
        this.activity = activity;
    }
}
