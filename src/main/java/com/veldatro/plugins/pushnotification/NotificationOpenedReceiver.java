/*
 * Passes each notification-tap broadcast, with its context and intent unchanged, to
 * NotificationOpenedManager.onOpen. The receiver keeps no state of its own.
 */
package com.veldatro.plugins.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the tap on a posted notification.
 */
public class NotificationOpenedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationOpenedManager.onOpen(context, intent);
    }
}
