/*
 * Sends crash reports in the background. Both report overloads lead to send, which builds the JSON
 * body on the calling thread, reading the game id and SDK version from SdkProperties, and then
 * POSTs it on a pool thread. The string overload sends an empty stack trace. A failed send is only
 * logged, and the report is neither retried nor queued.
 */
package com.greedygame.android.core.reporting.crash;

import android.util.Log;

import com.greedygame.android.a.a.RequestException;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.config.SdkProperties;
import com.greedygame.android.core.network.NetworkFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads crashes to &lt;base&gt;/crash as {"message", "stacktrace", "handled", "source",
 * "campaign_id", "game_id", "sdk_version"}.
 */
public class CrashReporter {

    public void report(Throwable error, boolean isHandled, String source, String campaignId) {
        // String.valueOf gives the throwable's toString, the class name with its message, as the
        // message field.
        send(String.valueOf(error), Log.getStackTraceString(error), isHandled, source, campaignId);
    }

    public void report(String error, boolean isHandled, String source, String campaignId) {
        send(error, "", isHandled, source, campaignId);
    }

    private void send(String message, String stack, boolean isHandled, String source, String campaignId) {
        final NetworkFactory factory = NetworkFactory.getInstance();
        final String body;
        try {
            // A null campaign id is sent as an empty string, so the campaign_id key stays in the
            // body.
            body = new JSONObject().put("message", message).put("stacktrace", stack)
                    .put("handled", isHandled).put("source", source)
                    .put("campaign_id", campaignId == null ? "" : campaignId)
                    .put("game_id", SdkProperties.getInstance().getGameId())
                    .put("sdk_version", SdkProperties.getInstance().getSdkVersion()).toString();
        } catch (JSONException e) {
            // A body that cannot be built is dropped without any log.
            return;
        }
        factory.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    factory.request(factory.endpoint("/crash"), body);
                } catch (RequestException e) {
                    Logger.d("CrshRprtr", "[ERROR] Crash not sent: " + e.getMessage());
                }
            }
        });
    }
}
