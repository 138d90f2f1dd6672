/*
 * Static wrappers that pass a tag and message straight to Android's Log at warning, info or error
 * level.
 */
package com.landetor.sdk;

import android.util.Log;

/**
 * The SDK's log calls.
 */
public class L
{
    public static void w(String tag, String msg)
    {
        Log.w(tag, msg);
    }

    public static void i(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg)
    {
        Log.e(tag, msg);
    }
}
