package com.tellalin.sdk.analytics;

/**
 * The publisher's analytics choice: SDK events are passed to analytics only when enabled.
 */
public class AnalyticsDetails {
    private boolean analyticsEnabled = false;

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        this.analyticsEnabled = analyticsEnabled;
    }
}
