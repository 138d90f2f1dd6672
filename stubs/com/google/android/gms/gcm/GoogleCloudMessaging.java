// Stand-in for the push library's messaging class (com.google.android.gms.gcm.GoogleCloudMessaging),
// which the build does not have. GCMHelper only checks that the class exists (lookup by name);
// the push-notification plug-in's issue adds the members it calls.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
}
