/*
 * Handles a tap on a push notification by parsing the payload in the intent's "message" extra. It
 * then opens either the notification's URL in a viewing activity or the app's own launch activity.
 * Finally it records the open and clears the shown notifications. Launch failures are caught and
 * logged, so the acknowledgement, the opened-from-push flag and the clearing still run afterwards.
 */
package com.veldatro.plugins.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.veldatro.plugins.utilities.DeviceUtility;
import com.veldatro.plugins.utilities.NetworkUtil;
import com.veldatro.plugins.utilities.Util;

public class NotificationOpenedManager implements KeyConstants {

    /**
     * Does nothing when the extra is missing or cannot be parsed into push data; a non-empty url
     * takes precedence over launching the app.
     */
    public static void onOpen(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        if (message != null) {
            PushNotificationData pushData = PushNotificationData.parsePushData(message);
            if (pushData != null) {
                try {
                    Intent intentToLaunch = null;
                    if (pushData.url != null && !pushData.url.isEmpty()) {
                        intentToLaunch = getLaunchIntentForURL(pushData.url);
                    } else {
                        intentToLaunch = getIntentToLaunchGame(context);
                    }

                    if (intentToLaunch != null) {
                        context.getApplicationContext().startActivity(intentToLaunch);
                    } else {
                        RGPushNotification.showLog("Intent to launch is null");
                    }
                } catch (Exception e) {
                    RGPushNotification.showErrorLog(e.getMessage());
                }

                // Local notifications get no server acknowledgement, but both kinds set the
                // opened-from-push flag with their pnid.
                if (!pushData.isLocalNotification) {
                    sendAckToRelianceServer(context, pushData.pnid);
                }
                RGPushNotification.setIsGameOpenedFromPush(context, pushData.pnid);

                RGPushNotification.clearNotifications(context);
            }
        }
    }

    private static Intent getIntentToLaunchGame(Context context) {
        // Returns null when the package has no launcher activity, which onOpen logs instead of
        // starting anything.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private static Intent getLaunchIntentForURL(String url) {
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // NEW_TASK is needed because onOpen starts this intent from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
        Util.showLog("Url is Empty or null");
        return null;
    }

    private static void sendAckToRelianceServer(Context context, int pid) {
        if(DeviceUtility.isADMAvailable()){
            return;
        }

        // A negative pid skips the request; zero and above build a GET URL from the stored base
        // URL, the device id, the pid and the game id.
        if (pid >= 0) {
            String urlString = RGPushNotification.getPushNotificationURL(context)
                + "enterNotifyPushAndroid1.0.php?imi=" + DeviceUtility.getAndroidId(context)
                + "&pid=" + pid + "&flag=1&gid=" + RGPushNotification.getGameId(context);
            NetworkUtil.sendGetRequestToURL(urlString, context);
        } else {
            RGPushNotification.showLog(
                "PID is less than 0, So not sending Ack to server");
        }
    }

}
