/*
 * Static lookups of the OS API level, the Android id, the application's label, package name and
 * version, and whether the Amazon messaging classes can be loaded. getAppVersionName and
 * getAppVersionCode share getPackageInfo, which logs any failure and returns null so they can fall
 * back to "" and 0.
 */
package com.veldatro.plugins.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * Device and application facts the plug-ins send to the game and to the push server.
 */
public class DeviceUtility {

    public static int getDeviceAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * True when the com.amazon.device.messaging classes are on the device.
     */
    public static boolean isADMAvailable() {
        try {
            Class.forName("com.amazon.device.messaging.ADM");
            return true;
        } catch (ClassNotFoundException | Error e) {
            // Error is caught as well as ClassNotFoundException, so a class that is found but
            // fails to link or initialise also counts as unavailable.
            return false;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(applicationInfo));
    }

    public static String getApplicationName() {
        // Uses the static Util.context, which must be set before this overload is called.
        return getApplicationName(Util.context);
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static String getBundleIdentifier(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // This asks for the app's own package with flags 0, i.e. the basic package details.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
        return null;
    }
}
