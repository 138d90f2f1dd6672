/*
 * Tracking events are built as complete URLs and held in one static list until flushEvents passes
 * each one to its own TrackerRequestTask, along with the current session id. The list is the only
 * shared state, and every access to it locks on the list itself.
 */
package com.tellalin.sdk.utils;

import android.content.Context;

import com.tellalin.sdk.enums.DownloadType;
import com.tellalin.sdk.net.TrackerRequestTask;
import com.tellalin.sdk.session.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Queues tracking calls and sends them on flush, as GETs to {base}track.
 */
public final class Tracker {
    private static final List<String> pending = new ArrayList<>();

    private Tracker() {
    }

    public static void trackDownload(Context context, String offerId, String sessionCount, String url, String location, DownloadType type) {
        // cached is 1 when location is non-empty and 0 otherwise; every value except the event
        // name is URL-encoded.
        String call = UrlEncoder.getBaseUrl() + "track?event=" + type.name()
                + "&offerId=" + UrlEncoder.encode(offerId)
                + "&sessionCount=" + UrlEncoder.encode(sessionCount)
                + "&url=" + UrlEncoder.encode(url)
                + "&cached=" + (StringUtils2.isNotEmpty(location) ? 1 : 0);
        synchronized (pending) {
            pending.add(call);
        }
    }

    public static void flushEvents(Context context) {
        List<String> calls;
        synchronized (pending) {
            // The copy and the clear happen under one lock, so each queued call is sent exactly
            // once even if other threads add or flush at the same moment. The tasks are started
            // after the lock is released.
            calls = new ArrayList<>(pending);
            pending.clear();
        }
        UUID session = SessionManager.getSessionId();
        // A missing session is passed as an empty string, never as null.
        for (String call : calls)
            new TrackerRequestTask(context, call, session == null ? "" : session.toString()).execute();
    }
}
