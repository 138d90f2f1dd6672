package com.veldatro.plugins.cpputils;

import com.veldatro.plugins.utilities.RGPluginsLog;

/**
 * Key and IV for the project's purchase-verification key. Both come from the game's native
 * library; when it is not loaded (as in this tree) both are null, and the checks that need them
 * fail closed.
 */
public class CPPHelper {

    private static final boolean isLibraryLoaded = loadLibrary();

    private static boolean loadLibrary() {
        try {
            System.loadLibrary("rgplugins");
            return true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            RGPluginsLog.importantLog("CPPHelper->>native library not loaded: " + e.getMessage());
            return false;
        }
    }

    public static String getNativeKeyForProject() {
        return isLibraryLoaded ? nativeKeyForProject() : null;
    }

    public static String getIVForProject() {
        return isLibraryLoaded ? nativeIVForProject() : null;
    }

    private static native String nativeKeyForProject();

    private static native String nativeIVForProject();
}
