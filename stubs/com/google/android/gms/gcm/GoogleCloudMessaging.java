// Stand-in for the push library's messaging class (com.google.android.gms.gcm.GoogleCloudMessaging),
// which the build does not have. GCMHelper only checks that the class exists (lookup by name);
// the push-notification plug-in calls getInstance and unregister (the stand-in keeps no
// registration, so there is nothing to drop; without a context it fails as the library would).
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context != null ? context.getApplicationContext() : null);
    }

    public void unregister() throws IOException {
        if (context == null) {
            throw new IOException("no context to unregister");
        }
    }
}
