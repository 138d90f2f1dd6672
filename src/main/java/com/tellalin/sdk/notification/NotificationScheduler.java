/*
 * Reads the pending notification text from TellalinStorage and posts it as one auto-cancelling
 * notification titled with the app's label. It then clears the stored text, so the next schedule
 * call shows nothing until new text is stored.
 */
package com.tellalin.sdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.utils.TellalinStorage;

/**
 * Shows the notification the server config left (TellalinStorage.getNotification), once.
 */
public class NotificationScheduler {
    private static final String CHANNEL = "tellalin";
    private final Context context;

    public NotificationScheduler(Context context) {
        this.context = context;
    }

    public void schedule() {
        TellalinStorage store = TellalinStorage.getStore(context);
        String text = store.getNotification();
        // An empty string means there is nothing to show.
        if (text.length() == 0) return;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        // Android 8.0 and later requires a channel before posting; creating one that already
        // exists does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Offers", NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        // Falls back to a system icon when the app declares none, because a notification needs a
        // small icon.
        b.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setAutoCancel(true);
        try {
            // The id is fixed and derived from the channel name, so a newer notification replaces
            // the earlier one.
            nm.notify(CHANNEL.hashCode(), b.build());
        } catch (SecurityException e) {
            Logger.d("notification not allowed");
        }
        // Cleared even when posting was refused, so a blocked notification is not retried.
        store.setNotification("");
    }
}
