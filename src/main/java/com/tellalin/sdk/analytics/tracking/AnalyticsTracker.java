/*
 * Singleton that fires a campaign's tracker URLs and builds analytics event URLs. Each request is
 * a TrackerRequestTask that carries the current session id, or an empty string when there is none.
 * It also holds a counter of how often each offer was viewed in this process.
 */
package com.tellalin.sdk.analytics.tracking;

import android.content.Context;

import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.TrackerRequestTask;
import com.tellalin.sdk.session.SessionManager;
import com.tellalin.sdk.utils.UrlEncoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fires a campaign's tracker URLs ("impression", "start") and sends analytics events as GETs to
 * {base}analytics.
 */
public class AnalyticsTracker {
    private static final AnalyticsTracker instance = new AnalyticsTracker();
    private final EventTracker eventTracker = new EventTracker();

    /**
     * Counts how often each offer was shown in this process.
     */
    public static class EventTracker {
        /**
         * Keyed by offer id. The synchronized method keeps counts consistent when views are
         * tracked from several threads.
         */
        private final Map<String, Integer> views = new HashMap<>();

        public synchronized void trackCampaign(AdCampaign campaign) {
            Integer n = views.get(campaign.getOfferId());
            // The first view stores 1 and later views add one, so the third call for an offer logs
            // 3.
            views.put(campaign.getOfferId(), n == null ? 1 : n + 1);
            Logger.d("offer " + campaign.getOfferId() + " shown " + views.get(campaign.getOfferId()) + " time(s)");
        }
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public EventTracker getEventTracker() {
        return eventTracker;
    }

    public void trackCampaign(Context context, AdCampaign campaign, AdNetworkInfo info) {
        fire(context, campaign, "impression");
    }

    public void trackCampaignStart(Context context, AdCampaign campaign, AdNetworkInfo info) {
        fire(context, campaign, "start");
    }

    private void fire(Context context, AdCampaign campaign, String event) {
        Map<String, List<String>> trackers = campaign.getTrackers();
        List<String> urls = trackers == null ? null : trackers.get(event);
        // A campaign with no tracker map, or with no URLs for this event, fires nothing.
        if (urls == null) return;
        // One request is sent per URL, in list order.
        for (String url : urls) new TrackerRequestTask(context, url, sessionId()).execute();
    }

    private static String sessionId() {
        // A null session yields an empty string rather than "null".
        return SessionManager.getSessionId() == null ? "" : SessionManager.getSessionId().toString();
    }

    public void logEvent(Context context, String event, Map<String, String> properties) {
        // Each property key and value is passed through UrlEncoder.encode and appended after the
        // event parameter with '&'. Order follows the map's iteration, and a null map sends only
        // the event.
        StringBuilder url = new StringBuilder(UrlEncoder.getBaseUrl()).append("analytics?event=").append(UrlEncoder.encode(event));
        if (properties != null)
            for (Map.Entry<String, String> p : properties.entrySet())
                url.append('&').append(UrlEncoder.encode(p.getKey())).append('=').append(UrlEncoder.encode(p.getValue()));
        new TrackerRequestTask(context, url.toString(), sessionId()).execute();
    }
}
