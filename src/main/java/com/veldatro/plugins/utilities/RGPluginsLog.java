package com.veldatro.plugins.utilities;

import android.util.Log;

/**
 * Plug-in logs: debug lines only while isDebug is set, important lines always.
 */
public class RGPluginsLog {

    public static boolean isDebug;

    public static void d(String msg) {
        d("RGPlugins", msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(Exception e) {
        if (isDebug) {
            Log.e("RGPlugins", "Exception: " + e.getMessage(), e);
        }
    }

    public static void importantLog(String msg) {
        Log.i("RGPlugins", msg);
    }
}
