package com.greedygame.android.core.mediation;

import org.json.JSONObject;

/**
 * The campaign's "partner": {"name": "basic"|"greedygame"|"admob"|"fan"|"mopub", "fill_type":
 * "basic"|"s2s"|"sdk", "placement_id" (the partner's ad unit), "title", "cta" (template texts of
 * sdk partners), "landing" (s2s: landing page the ad should click through to)}. A null object gives
 * empty values.
 */
public class PartnerInfo {

    private final JSONObject partner;

    public PartnerInfo(JSONObject partner) {
        this.partner = partner == null ? new JSONObject() : partner;
    }

    public String getName() {
        return partner.optString("name");
    }

    public String getFillType() {
        return partner.optString("fill_type");
    }

    /**
     * A partner whose ad comes through its own SDK.
     */
    public boolean isMediated() {
        return "sdk".equals(getFillType());
    }

    public String getPlacementId() {
        return partner.optString("placement_id");
    }

    public String get(String key) {
        return partner.optString(key);
    }
}
