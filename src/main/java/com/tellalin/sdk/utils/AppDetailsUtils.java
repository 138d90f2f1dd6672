/*
 * Checks that the running app reports a non-blank package name and a non-blank label from the
 * package manager; any exception thrown while reading either one makes the check false.
 */
package com.tellalin.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The app must identify itself: a package name and an application label.
 */
public final class AppDetailsUtils {
    private AppDetailsUtils() {
    }

    public static boolean isValid(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            // A null label fails here before toString is called.
            return StringUtils2.hasText(context.getPackageName()) && label != null && StringUtils2.hasText(label.toString());
        } catch (Exception e) {
            return false;
        }
    }
}
