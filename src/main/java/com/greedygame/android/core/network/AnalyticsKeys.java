/*
 * Gives each analytics event its wire name. toString returns the lowercase value, so EventTracker
 * writes UNIT_CLICK as "unit_click" in the event field of the body it posts.
 */
package com.greedygame.android.core.network;

/**
 * Names of the analytics events sent to the events endpoint.
 */
public class AnalyticsKeys {

    public enum AnalyticsEvent {
        CAMPAIGN_ERROR("campaign_error"),
        CAMPAIGN_AVAILABLE("campaign_available"),
        CAMPAIGN_UNAVAILABLE("campaign_unavailable"),
        GG_UNIT_IMPRESSION("gg_unit_impression"),
        UNIT_CLICK("unit_click"),
        UII_CLICK("uii_click"),
        AD_TYPE_KEY("ad_type");

        /**
         * The string sent to the server, fixed per constant.
         */
        private final String value;

        AnalyticsEvent(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
