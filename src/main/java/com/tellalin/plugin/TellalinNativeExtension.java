package com.tellalin.plugin;

import com.unity3d.player.UnityPlayer;

/**
 * Sends the plug-in's events to the game through the engine bridge. The game receives each event
 * as a message to the method named by the event on the game object named by receiverName.
 */
public final class TellalinNativeExtension {

    /**
     * Name of the game object that receives the events; the default is "TellalinAdsListener".
     */
    public static String receiverName = "TellalinAdsListener";

    private TellalinNativeExtension() {
    }

    public static void notifyFramework(String event, String payload) {
        UnityPlayer.UnitySendMessage(receiverName, event, payload);
    }
}
