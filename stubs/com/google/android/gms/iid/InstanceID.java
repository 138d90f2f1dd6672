// Stand-in for the push library's instance-ID class (com.google.android.gms.iid.InstanceID), which
// the build does not have. GCMHelper finds it by name and calls these two members by reflection;
// the token is derived from the app's package, the sender and the scope.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class InstanceID {
    private final String packageName;

    private InstanceID(Context context) {
        packageName = context.getPackageName();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        String key = packageName + "/" + authorizedEntity + "/" + scope;
        return scope + ":" + UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }
}
