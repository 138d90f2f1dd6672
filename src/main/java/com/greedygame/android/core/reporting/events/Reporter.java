package com.greedygame.android.core.reporting.events;

import com.greedygame.android.core.network.AnalyticsKeys;

/**
 * The campaign manager's way to the event tracker: session values and analytics events.
 */
public class Reporter {

    public void report(EventTracker.EventType type, ReportValue value) {
        EventTracker.getInstance().setValue(type, value);
    }

    public void report(AnalyticsKeys.AnalyticsEvent event, ReportParam... params) {
        EventTracker.getInstance().track(event, params);
    }
}
