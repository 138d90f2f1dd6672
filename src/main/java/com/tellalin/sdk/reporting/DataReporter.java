/*
 * Process-wide singleton that sends one POST to the report path with the connection type and
 * screen size. start is synchronized and sets started first, so repeated or concurrent calls send
 * at most one report.
 */
package com.tellalin.sdk.reporting;

import android.content.Context;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.net.UploadTask;
import com.tellalin.sdk.utils.ScreenDimensions;

import org.json.JSONObject;

/**
 * Reports the device's connection and screen once per process (POST {base}report), when the
 * config enables data reporting.
 */
public class DataReporter {
    private static final DataReporter instance = new DataReporter();
    private boolean started = false;

    public static DataReporter getInstance() {
        return instance;
    }

    public synchronized void start() {
        if (started) return;
        // Set before the request, so a failed upload is not retried in this process.
        started = true;
        final Context context = AdManager.getInstance().getApplicationContext();
        new UploadTask(context, "report", null) {
            @Override
            protected String getBody() {
                try {
                    return new JSONObject().put("connection", ScreenDimensions.getConnectionType(context))
                            .put("screen", ScreenDimensions.getScreenWxH()).toString();
                } catch (Exception e) {
                    // A JSON failure still sends the report, with an empty object as the body.
                    return "{}";
                }
            }
        }.execute();
    }
}
