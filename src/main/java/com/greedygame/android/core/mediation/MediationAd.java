/*
 * Immutable holder for one partner result, serving both as the raw partner object for screens that
 * show a view and, through the CampaignLoadListener methods, as the texts that templates read. Sdk
 * partners fill only title, cta and the view; the s2s partner fills every text plus a
 * PartnerResponse carrying its impression tracker urls.
 */
package com.greedygame.android.core.mediation;

import com.greedygame.android.core.campaign.mediated.CampaignLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A loaded partner ad: the partner SDK's ad object (a view for sdk partners), the texts the
 * templates draw and, for s2s, the server's answer with its trackers.
 */
public class MediationAd implements CampaignLoadListener {

    public enum AdType {
        /**
         * toString gives the short partner key, e.g. FACEBOOK prints "fan", matching the name
         * values in the partner config.
         */
        S2S("s2s"), ADMOB("admob"), FACEBOOK("fan"), MOPUB("mopub");

        private final String value;

        AdType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public static class Trackers {
        /**
         * Public and mutable: the s2s parser appends urls to it after the Trackers object is made.
         */
        public final List<String> impressions = new ArrayList<>();
    }

    public static class PartnerResponse {
        private final Trackers trackers;

        public PartnerResponse(Trackers trackers) {
            this.trackers = trackers;
        }

        public Trackers getTrackers() {
            return trackers;
        }
    }

    private final AdType type;
    private final Object ad;
    private final String title, icon, cta, clickUrl;
    private final PartnerResponse partnerResponse;

    public MediationAd(AdType type, Object ad, String title, String icon, String cta, String clickUrl,
                       PartnerResponse partnerResponse) {
        this.type = type;
        this.ad = ad;
        this.title = title;
        this.icon = icon;
        this.cta = cta;
        this.clickUrl = clickUrl;
        this.partnerResponse = partnerResponse;
    }

    public AdType getType() {
        return type;
    }

    public Object getAd() {
        return ad;
    }

    /**
     * Returns this same instance, so the holder and the listener view of the ad are one object.
     */
    public CampaignLoadListener getAdData() {
        return this;
    }

    public PartnerResponse getPartnerResponse() {
        return partnerResponse;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getCta() {
        return cta;
    }

    @Override
    public String getClickUrl() {
        return clickUrl;
    }
}
