package com.veldatro.plugins.utilities;

import com.unity3d.player.UnityPlayer;

/**
 * Sends results back to the game through the engine bridge.
 */
public class UnityController {

    public static void sendMessageToUnity(String gameObjectName, String functionName, String message) {
        RGPluginsLog.d("UnityController->>" + gameObjectName + "." + functionName + ": " + message);
        UnityPlayer.UnitySendMessage(gameObjectName, functionName, message);
    }
}
