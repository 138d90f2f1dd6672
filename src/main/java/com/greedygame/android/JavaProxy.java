package com.greedygame.android;

/**
 * Bridge to the game engine's native side. The engine registers these natives when it loads its
 * library; callers catch UnsatisfiedLinkError for when it has not.
 */
public class JavaProxy {

    public static native void onError(String error);

    public static native void onFound();

    public static native void onUnavailable();

    public static native void onAvailable(String campaignId);
}
