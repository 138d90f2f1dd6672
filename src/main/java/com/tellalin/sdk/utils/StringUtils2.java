package com.tellalin.sdk.utils;

import android.Manifest;
import android.content.Context;

/**
 * Text checks and the device checks the SDK runs before any request.
 */
public final class StringUtils2 {
    private StringUtils2() {
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /**
     * True when the text holds something other than white space.
     */
    public static boolean hasText(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        return !"none".equals(ScreenDimensions.getConnectionType(context));
    }

    /**
     * The app must hold INTERNET and ACCESS_NETWORK_STATE.
     */
    public static boolean hasPermissions(Context context) {
        return ScreenDimensions.hasPermission(context, Manifest.permission.INTERNET)
                && ScreenDimensions.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /**
     * The app-detail check is always on.
     */
    public static boolean isAppDetailCheckDisabled() {
        return false;
    }
}
