/*
 * Process-wide singleton holding the game id and package name, which init fills, plus the engine
 * name and version that callers set directly in the static fields. toJson packs these with the SDK
 * version and the device's API level into the request properties. Before init, the game id and
 * package are empty strings.
 */
package com.greedygame.android.core.config;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.greedygame.android.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's and the device's properties sent with every campaign request. The game id is the
 * string resource greedygame_profile.
 */
public class SdkProperties {

    private static final String SDK_VERSION = "1.0.0";

    public static String gameEngine;
    public static String engineVersion;

    private String gameId = "";
    private String packageName = "";

    private static final SdkProperties instance = new SdkProperties();

    public static SdkProperties getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Whitespace around the resource value is trimmed so it does not end up in the id sent to
        // the server.
        gameId = context.getString(R.string.greedygame_profile).trim();
        packageName = context.getPackageName();
    }

    public String getGameId() {
        return gameId;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * The listener hears onPropertiesPrepared on the main thread.
     */
    public void setPropertiesListener(final PropertiesListener listener) {
        // Posting defers the callback to a later turn of the main loop even when called on the
        // main thread, so the caller returns before the listener runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPropertiesPrepared();
            }
        });
    }

    public JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes the key, so engine fields never set are left
        // out rather than sent as null.
        return new JSONObject()
                .put("game_id", gameId)
                .put("sdk_version", SDK_VERSION)
                .put("engine", gameEngine)
                .put("engine_version", engineVersion)
                .put("package", packageName)
                .put("os_version", Build.VERSION.SDK_INT);
    }

    public interface PropertiesListener {
        void onPropertiesPrepared();
    }
}
