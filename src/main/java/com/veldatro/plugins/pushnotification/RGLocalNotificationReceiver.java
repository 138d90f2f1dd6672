/*
 * Turns an alarm broadcast into a drawer notification, but only when push notifications are
 * enabled and the app is in the background; otherwise it only logs. The "message" extra is passed
 * on in one of two forms: as the payload object when it is one, or as a string.
 */
package com.veldatro.plugins.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.veldatro.plugins.pushnotificationnew.RGPushNotificationPayload;

public class RGLocalNotificationReceiver extends BroadcastReceiver {

    private static boolean isReceiverSet = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        RGPushNotification.showLog("LocalNotificationReceiver_onReceive: " + intent.getAction());
        if (!RGPushNotification.isNotificationEnabled(context)) {
            RGPushNotification.showLog("Push Notifications are disabled, so exiting");
        } else if (!RGPushNotification.isAppInBackground(context)) {
            RGPushNotification.showLog("App is In Foreground, So Ignored Notification");
        } else {
            Parcelable pushPayload;
            // When the extra is absent or is not an RGPushNotificationPayload, the string stored
            // under the same "message" key goes to the string overload with the flag true.
            if ((pushPayload = intent.getParcelableExtra("message")) != null && pushPayload instanceof RGPushNotificationPayload) {
                RGPushNotification.showNotification(context, (RGPushNotificationPayload) pushPayload);
            } else {
                RGPushNotification.showNotification(context, intent.getStringExtra("message"), true);
            }
        }
    }
}
