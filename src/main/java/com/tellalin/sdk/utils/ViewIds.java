package com.tellalin.sdk.utils;

/**
 * Fixed ids of the views the ad player creates in code.
 */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int ACTION_BAR_ID = 0x7f0a1001;
    public static final int SURFACE_VIEW_ID = 0x7f0a1002;
}
