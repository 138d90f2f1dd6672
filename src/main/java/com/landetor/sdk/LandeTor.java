package com.landetor.sdk;

/**
 * The parts of the SDK's facade that its helper classes read: the server clock and the push switch.
 */
public class LandeTor
{
    /**
     * Server time minus device time in milliseconds; 0 until the server time is set.
     */
    private static long serverTimeOffset = 0;
    private static boolean pushNotificationEnabled = true;

    /**
     * Device time plus the server offset, in milliseconds.
     */
    public static long GetServerTime()
    {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    /**
     * Takes the server's current time (milliseconds), as a server response carries it.
     */
    public static void SetServerTime(long serverTime)
    {
        serverTimeOffset = serverTime - System.currentTimeMillis();
    }

    public static boolean IsPushNotificationEnabled()
    {
        return pushNotificationEnabled;
    }

    public static void SetPushNotificationEnabled(boolean enabled)
    {
        pushNotificationEnabled = enabled;
    }
}
