/*
 * Handles an alarm broadcast by checking for unhandled crashes and then starting uploads through
 * the shared events manager, crash events first and debug events second.
 */
package com.zalteza.zapr.basesdk.event.eventutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.event.EventsManager;

/**
 * Receives the debug alarm and triggers event data upload
 */
public class EventAlarmReceiver extends BroadcastReceiver {

    /**
     * Serves as both the extras key and the value stored under it, since the action is read from
     * the extras rather than from the intent's action.
     */
    public static String ACTION_ALARM =
            "com.debugalarmmanager.alarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Debug Alarm Receiver", "Entered");
        Bundle bundle = intent.getExtras();
        String intentAction = bundle != null ? bundle
                .getString(ACTION_ALARM) : null;
        // An intent without this extra, including one with no extras at all, only logs and does
        // nothing else.
        if (ACTION_ALARM.equals(intentAction)) {
            Log.i("Alarm Receiver", "Relevant debug alarm found");
            EventsManager eventsManager = EventsManager.getInstance(context.getApplicationContext());
            if (eventsManager != null) {
                eventsManager.checkForUnhandledCrashes();
                eventsManager.manageEventDataUpload("crash", false);
                eventsManager.manageEventDataUpload("debug", false);
            }
        } else {
            Log.i("Alarm Receiver", "Else loop");
        }
    }
}
