/*
 * Supplies device facts: the screen size, which init caches in static fields, the active
 * connection as "none", "wifi" or "mobile", the current time in milliseconds, and permission
 * checks.
 */
package com.tellalin.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.tellalin.nexagemraid.MraidListener;

/**
 * Device facts: screen size, connection type, time, permissions.
 */
public final class ScreenDimensions {
    /**
     * Zero until init runs, so getScreenWxH gives "0X0" before then.
     */
    private static int width;
    private static int height;

    private ScreenDimensions() {
    }

    /**
     * Reads the screen size. The listener is not used here.
     */
    public static void init(Context context, MraidListener listener) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    /**
     * e.g. "1080X1920".
     */
    public static String getScreenWxH() {
        return width + "X" + height;
    }

    public static String getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service, no active network or a network that is not connected all
        // count as "none".
        if (info == null || !info.isConnected()) return "none";
        // Any connected type other than Wi-Fi, such as Ethernet, reports "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    public static boolean hasPermission(Context context, String permission) {
        // A null context gives false; checkCallingOrSelfPermission also counts a grant held by an
        // IPC caller.
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
