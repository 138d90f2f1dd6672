package com.veldatro.plugins.utilities;

/**
 * Receiver of the permission callback, set by Util.setInfoForPermissionCallback.
 */
public class PermissionUtil {
    public static String gameObjectName;
    public static String functionName;
}
