package com.veldatro.plugins.pushnotification;

import android.content.Context;

/**
 * Told when the push registration token arrives or is dropped.
 */
public interface PushNotificationListener {
    void onRegistrationReceived(Context context, String registrationId);

    void onUnregistrationReceived(Context context);
}
