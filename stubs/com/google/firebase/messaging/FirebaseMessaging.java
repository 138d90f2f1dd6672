// Stand-in for the push library's com.google.firebase.messaging.FirebaseMessaging:
// getToken() gives a completed Task (the real play-services-tasks) holding a registration token
// derived from the app's package name, or a failed Task before FirebaseApp.initializeApp.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) {
            return Tasks.forException(new IllegalStateException("FirebaseApp is not initialized"));
        }
        String packageName = app.getApplicationContext().getPackageName();
        return Tasks.forResult("fcm-" + UUID.nameUUIDFromBytes(packageName.getBytes(StandardCharsets.UTF_8)));
    }
}
