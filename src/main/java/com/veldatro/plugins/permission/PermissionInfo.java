package com.veldatro.plugins.permission;

import android.content.Context;

/**
 * One permission and whether it is held, sent to the game as JSON. The state is taken when the
 * object is made.
 */
public class PermissionInfo {
    private String name;
    private boolean isGranted;

    public PermissionInfo(Context context, String name) {
        this.name = name;
        this.isGranted = context != null && name != null && PermissionRequestFragment.isPermissionGranted(context, name);
    }

    public String getName() {
        return name;
    }
}
