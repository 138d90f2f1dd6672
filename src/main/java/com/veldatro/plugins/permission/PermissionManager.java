package com.veldatro.plugins.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Permission questions asked of the system.
 */
public class PermissionManager {

    /**
     * True when the system advises explaining the permission before asking again.
     */
    public static boolean canShowRationalDialog(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
