/*
 * Wraps one session's in-game ad data string and its duration into a JSON body posted to the iga
 * path; the callback gets the outcome through UploadTask.
 */
package com.tellalin.sdk.net;

import android.content.Context;

import org.json.JSONObject;

/**
 * POST {base}iga: {"data","duration"} of one session's in-game ad data.
 */
public final class IgaUploadTask extends UploadTask {
    private final String data;
    private final long duration;

    public IgaUploadTask(Context context, String data, long duration, IgaUploadCallback callback) {
        super(context, "iga", callback);
        this.data = data;
        this.duration = duration;
    }

    @Override
    protected String getBody() {
        try {
            // data is put as a JSON string value, not parsed, so any JSON inside it ends up
            // escaped within the body.
            return new JSONObject().put("data", data).put("duration", duration).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    public interface IgaUploadCallback extends ResultCallback<Void, String> {
    }
}
