// Stand-in for the com.inmobi ad network's SDK entry: init starts a session whose bidding token the
// network's bidder reads; no token before init.
package com.inmobi.sdk;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class InMobiSdk {
    public static final String VERSION = "1.0.0";

    private static String token;

    private InMobiSdk() {
    }

    public static synchronized void init(Context context) {
        if (token == null) {
            String session = context.getPackageName() + ":" + UUID.randomUUID();
            token = Base64.encodeToString(session.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
    }

    /** The bidding token of this session, or null before init. */
    public static synchronized String getToken() {
        return token;
    }
}
