package net.seldalio.scanner.util;

import android.util.Log;

/**
 * Wrapper around Android Log.
 * 
 * Follow the convention of one tag per class defined as "private static final String LOG_TAG = Logs.tagFor(CLASS);" at
 * the top of each class file.
 * 
 **/
public final class Logs {

    /**
     * All logging tags are prefixed with "hs_".
     */
    private static final int PREFIX_LENGTH = 3;

    /**
     * Convenience method for creating a logging tag given a class.
     */
    public static String tagFor(final Class clazz) {
        // Android limits log tags to 23 characters. A simple name over 20 characters keeps only
        // its first 19: a 25-character name gives "hs_" plus 19, 22 in all.
        final String tag = clazz.getSimpleName();
        return tag.length() > 23 - Logs.PREFIX_LENGTH ? "hs_"
                + tag.substring(0, 23 - Logs.PREFIX_LENGTH - 1) : "hs_" + tag;
    }

    public static void debug(final String tag, final String message) {
        // Each level maps straight onto the matching android.util.Log call.
        Log.d(tag, message);
    }

    public static void debug(final String tag, final String message, final Throwable t) {
        Log.d(tag, message, t);
    }

    public static void error(final String tag, final String message) {
        Log.e(tag, message);
    }

    public static void info(final String tag, final String message) {
        Log.i(tag, message);
    }

    public static void verbose(final String tag, final String message) {
        Log.v(tag, message);
    }

    public static void warn(final String tag, final String message) {
        Log.w(tag, message);
    }
}
