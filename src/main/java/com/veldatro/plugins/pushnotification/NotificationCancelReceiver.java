package com.veldatro.plugins.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the swipe-away of a posted notification and drops its stored payload.
 */
public class NotificationCancelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationData data = PushNotificationData.parsePushData(intent.getStringExtra("message"));
        if (data != null && data.message != null) {
            RGPushNotification.deleteNotificationMessageFromPref(context, data.message);
        }
    }
}
