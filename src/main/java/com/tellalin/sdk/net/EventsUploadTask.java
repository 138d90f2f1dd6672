/*
 * Turns one session's event records into a single JSON array under "events" and posts it to the
 * events path through UploadTask, which builds the URL and passes the outcome to the callback.
 */
package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.session.EventRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * POST {base}events: {"events":[{"id","event","count"}]} of one session.
 */
public final class EventsUploadTask extends UploadTask {
    private final List<EventRecord> events;

    public EventsUploadTask(Context context, List<EventRecord> events, EventsUploadCallback callback) {
        super(context, "events", callback);
        // Copied at construction, so later changes to the caller's list don't alter what gets
        // sent.
        this.events = new ArrayList<>(events);
    }

    @Override
    protected String getBody() {
        JSONArray list = new JSONArray();
        try {
            for (EventRecord e : events)
                list.put(new JSONObject().put("id", e.getEventId()).put("event", e.getValue()).put("count", e.getCount()));
            return new JSONObject().put("events", list).toString();
        } catch (Exception ex) {
            // Any serialization error gives an empty object instead of a partial list, so getBody
            // never throws.
            return "{}";
        }
    }

    public interface EventsUploadCallback extends ResultCallback<Void, String> {
    }
}
