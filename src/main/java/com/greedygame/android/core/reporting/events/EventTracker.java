/*
 * Keeps session values and posts analytics events. setValue stores one value per EventType and
 * replaces any earlier one. track(event, params) copies all stored values under the instance lock,
 * builds the body on the calling thread and POSTs it on a pool thread. An event is dropped with a
 * log if NetworkFactory.init has not run or the body cannot be built, and send failures are only
 * logged.
 */
package com.greedygame.android.core.reporting.events;

import com.greedygame.android.a.a.RequestException;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.network.AnalyticsKeys;
import com.greedygame.android.core.network.NetworkFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * Sends analytics events to &lt;base&gt;/events as {"event", "params":{...}, "values":{...}}; the
 * values are the session values kept with setValue (ids and timestamps), sent with every event.
 */
public class EventTracker {

    public enum EventType {
        INIT_TIMESTAMP, CAMPAIGN_FOUND_TIMESTAMP, CAMPAIGN_AVAILABLE_TIMESTAMP, UII_LOAD_TIMESTAMP,
        SESSION_ID, PREVIOUS_SESSION_ID, CAMPAIGN_ID
    }

    private static final EventTracker instance = new EventTracker();

    /**
     * Guarded by this instance's lock: setValue writes it and track reads it in a synchronized
     * block, since the two may run on different threads.
     */
    private final Map<EventType, ReportValue> values = new EnumMap<>(EventType.class);

    public static EventTracker getInstance() {
        return instance;
    }

    public synchronized void setValue(EventType type, ReportValue value) {
        values.put(type, value);
    }

    /**
     * Stores the value only and sends no event.
     */
    public void track(EventType type, ReportValue value) {
        setValue(type, value);
    }

    public void trackEvent(AnalyticsKeys.AnalyticsEvent event, ReportParam... params) {
        track(event, params);
    }

    public void track(AnalyticsKeys.AnalyticsEvent event, ReportParam... params) {
        final NetworkFactory factory = NetworkFactory.getInstance();
        // A dropped event is not queued, but values set in the meantime are kept for later events.
        if (!factory.isInitialized()) {
            Logger.d("EvtTrkr", "[ERROR] Network not initialized, event dropped: " + event);
            return;
        }
        final String body;
        try {
            JSONObject paramJson = new JSONObject();
            for (ReportParam param : params) {
                // If two params share a key, the last one's value is kept.
                paramJson.put(param.getKey(), param.getValue().get());
            }
            JSONObject valueJson = new JSONObject();
            synchronized (this) {
                for (Map.Entry<EventType, ReportValue> entry : values.entrySet()) {
                    // Keys are the enum names lowercased, so SESSION_ID becomes "session_id".
                    valueJson.put(entry.getKey().name().toLowerCase(), entry.getValue().get());
                }
            }
            body = new JSONObject().put("event", event.toString()).put("params", paramJson)
                    .put("values", valueJson).toString();
        } catch (JSONException e) {
            Logger.d("EvtTrkr", "[ERROR] Event not built: " + e.getMessage());
            return;
        }
        factory.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    factory.request(factory.endpoint("/events"), body);
                } catch (RequestException e) {
                    Logger.d("EvtTrkr", "[ERROR] Event not sent: " + e.getMessage());
                }
            }
        });
    }
}
