/*
 * Handles a tapped notification from an activity that never shows anything: the payload in the
 * intent's "message" extra decides whether a URL or the game itself is opened. After the launch
 * attempt, a notification from the push server is acknowledged to that server, the stored payload
 * with the same pnid is marked as opened, and the tray and both counts are cleared.
 */
package com.veldatro.plugins.pushnotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.veldatro.plugins.utilities.DeviceUtility;
import com.veldatro.plugins.utilities.NetworkUtil;
import com.veldatro.plugins.utilities.Util;

/**
 * Transparent activity that handles a tapped notification and opens its target.
 */

public class TransparentActivity extends Activity implements KeyConstants {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handles the intent and finishes in the same call, so the activity never stays on screen.
        onOpen(this,getIntent());
        finish();
    }

    public static void onOpen(Context context,Intent intent) {

        String message = intent.getStringExtra("message");
        if(message != null) {

            PushNotificationData data = PushNotificationData.parsePushData(message);
            if(data == null) return;

            try {
                Intent returnedIntent;
                // A non-empty url opens in whichever app handles ACTION_VIEW for it; otherwise the
                // game's own launch intent is used.
                if(data.url != null && !data.url.isEmpty()) {
                    returnedIntent = getLaunchIntentForURL(data.url);
                } else {
                    returnedIntent = getIntentToLaunchGame(context);
                }

                if(returnedIntent != null) {
                    // A launch failure is only logged, and the steps below still run, so the
                    // acknowledgement, the marking and the tray clearing happen even when nothing
                    // opened.
                    context.getApplicationContext().startActivity(returnedIntent);
                } else {
                    RGPushNotification.showLog("Intent to launch is null");
                }
            } catch (Exception e) {
                RGPushNotification.showErrorLog(e.getMessage());
            }

            // Only notifications that came from the push server are acknowledged.
            if(!data.isLocalNotification) {
                sendAckToRelianceServer(context, data.pnid);
            }

            RGPushNotification.setIsGameOpenedFromPush(context,data.pnid);
            RGPushNotification.clearNotifications(context);
        }
    }

    private static Intent getIntentToLaunchGame(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private static Intent getLaunchIntentForURL(String url) {

        if(url == null || url.isEmpty()) {
            Util.showLog("Url is Empty or null");
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static void sendAckToRelianceServer(Context context,int pid) {

        // Nothing is sent when DeviceUtility.isADMAvailable() returns true or when the pid is
        // negative. Otherwise a GET request to enterNotifyPushAndroid1.0.php on the stored base
        // URL carries the Android id, the pid, flag=1 and the game id.
        if(DeviceUtility.isADMAvailable()) return;

        if(pid < 0) {
            RGPushNotification.showLog("PID is less than 0, So not sending Ack to server");
            return;
        }

        StringBuilder param = new StringBuilder();

        param.append(RGPushNotification.getPushNotificationURL(context))
                .append("enterNotifyPushAndroid1.0.php?imi=")
                .append(DeviceUtility.getAndroidId(context))
                .append("&pid=").append(pid).append("&flag=1&gid=")
                .append(RGPushNotification.getGameId(context));

        NetworkUtil.sendGetRequestToURL(param.toString(),context);
    }
}
