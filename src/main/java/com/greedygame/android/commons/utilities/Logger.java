package com.greedygame.android.commons.utilities;

import android.util.Log;

/**
 * Log wrapper. Debug lines are written only while DEBUG is set; info and errors always.
 */
public class Logger {

    public static boolean DEBUG = false;

    private static final String PREFIX = "GG.";

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        if (DEBUG) Log.d(PREFIX + tag, msg, t);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
