/*
 * Posts one finished session's JSON object, serialized when the body is requested, to the session
 * path; the callback receives success or failure from UploadTask.
 */
package com.tellalin.sdk.net;

import android.content.Context;

import org.json.JSONObject;

/**
 * POST {base}session: one finished session.
 */
public final class SessionUploadTask extends UploadTask {
    private final JSONObject session;

    public SessionUploadTask(Context context, JSONObject session, SessionUploadCallback callback) {
        super(context, "session", callback);
        this.session = session;
    }

    @Override
    protected String getBody() {
        return session.toString();
    }

    public interface SessionUploadCallback extends ResultCallback<Void, String> {
    }
}
