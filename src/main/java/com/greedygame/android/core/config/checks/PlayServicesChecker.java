/*
 * Reads the versionCode of the installed play services package and accepts it when it is at least
 * MIN_VERSION; a missing package counts as unsupported.
 */
package com.greedygame.android.core.config.checks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Whether the device has the play services the admob partner needs.
 */
public class PlayServicesChecker {

    static final String PACKAGE = "com.google.android.gms";
    static final int MIN_VERSION = 12451000;

    public static boolean isSupported(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(PACKAGE, 0);
            // The comparison is inclusive, so a versionCode exactly equal to MIN_VERSION passes.
            return info.versionCode >= MIN_VERSION;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
