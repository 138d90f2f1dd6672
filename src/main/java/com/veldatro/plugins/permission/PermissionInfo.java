package com.veldatro.plugins.permission;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * One permission and whether it is held, sent to the game as JSON ({"name":…,"isGranted":…}).
 * The grant state is read again when the JSON is written, as the user may have answered the
 * system prompt since the object was made.
 */
@JsonAdapter(PermissionInfo.Serializer.class)
public class PermissionInfo {
    private final transient Context context;
    private String name;
    private boolean isGranted;

    public PermissionInfo(Context context, String name) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    static class Serializer implements JsonSerializer<PermissionInfo> {
        @Override
        public JsonElement serialize(PermissionInfo info, Type type, JsonSerializationContext jsonContext) {
            info.isGranted = info.context != null && info.name != null
                    && PermissionRequestFragment.isPermissionGranted(info.context, info.name);
            JsonObject json = new JsonObject();
            json.addProperty("name", info.name);
            json.addProperty("isGranted", info.isGranted);
            return json;
        }
    }
}
