package com.veldatro.plugins.pushnotification;

import com.google.gson.Gson;

/**
 * A notification's payload, as the push server or the game sends it (JSON).
 */
public class PushNotificationData {
    public String title;
    public String message;
    public String channelName;
    public String url;
    public String category;
    public String pushData;
    public String imageUrl;
    public String imageNameLocal;
    public boolean canShare;
    public String msgToShare;
    public String linkToShare;
    public String displayTime;
    public int pnid = -1;
    public boolean isLocalNotification;
    public boolean isOpenedFromPush;
    public boolean isPushMsgClicked;

    /**
     * The payload in a JSON string, or null when the string is null, empty or not a payload.
     */
    public static PushNotificationData parsePushData(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, PushNotificationData.class);
        } catch (Exception e) {
            RGPushNotification.showErrorLog("Unable to parse push payload: " + e.getMessage());
            return null;
        }
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
