/*
 * Base type of every campaign. It holds the requested format value, a partner id and the raw
 * response, and its abstract accessors cover offer data, video, cards, trackers, gratification and
 * skip. AdCampaignParser builds the subclasses from a JSON ad response. AnalyticsTracker reads
 * getTrackers to fire URLs and getOfferId to count views.
 */
package com.tellalin.sdk.models.adcampaign;

import android.content.Context;

import com.tellalin.sdk.analytics.nielsen.NielsenInfo;
import com.tellalin.sdk.exceptions.TellalinException;
import com.tellalin.sdk.models.Hotspot;
import com.tellalin.sdk.models.VideoAction;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A campaign an ad network served for one AdConfig. type is the ad format value it was requested
 * for.
 */
public abstract class AdCampaign implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The AdFormat value the campaign was requested for; for example, 2 for an interstitial.
     */
    protected int type;
    /**
     * Defaults to "" so the field itself is never null until set.
     */
    protected String moatPartnerId = "";
    /**
     * Stays "" until setResponse stores the raw ad response.
     */
    private String response = "";

    /**
     * Keeps the raw ad response (for players that parse it themselves).
     */
    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    /**
     * The creative of the native HTML player (the interstitial creative).
     */
    public String getNativeHtmlCreative(Context context) {
        // Delegates to the interstitial creative, so a subclass that overrides that method changes
        // both results.
        return getInterstitialCreative(context);
    }

    public abstract String getOfferId();
    public abstract String getOfferTitle();
    public abstract int getBannerRefreshRate();
    public abstract String getVPAIDMedia(Context context);
    public abstract List<Hotspot> getHotspotList();
    public abstract String getGestureInfo();
    public abstract String getHapticEffect();
    public abstract boolean is360();
    public abstract String getInterstitialCreative(Context context);
    public abstract List<VideoAction> getVideoExtraActions();
    public abstract String getVideoClickUrl();
    public abstract String getVideoPlacementType();
    public abstract String getVideoPlaybackStatus();
    public abstract void setVideoPlaybackStatus(String status);
    /**
     * Declares TellalinException, so every caller must handle the case where no video URL is
     * produced.
     */
    public abstract String getVideoUrl(Context context, String campaignID, String networkId) throws TellalinException;
    public abstract String getOverlayUrl();
    public abstract String getViewabilityAction();
    public abstract int getGratificationTime();
    public abstract Map<String, String> getMoatAdIds();
    public abstract void setMoatAdIds(Map<String, String> adIds);
    public abstract String getMoatPartnerId();
    public abstract void setMoatPartnerId(String partnerId);
    public abstract boolean isIMAEnabled();
    /**
     * Maps an event name to its URLs. AnalyticsTracker looks up "impression" and "start", and a
     * null map or a missing key fires nothing.
     */
    public abstract Map<String, List<String>> getTrackers();
    public abstract String getGratificationMessage();
    public abstract AdCard getCard(int type);
    public abstract double getVideoWidth();
    public abstract double getVideoHeight();
    public abstract NielsenInfo getNielsenInfo();
    public abstract boolean isVPAIDAd();
    public abstract String getCampaignFormUrl();
    public abstract float getOverlayDimensionRatio();
    public abstract Map<String, List<String>> getCardTracker(int type);
    public abstract String getInterstitialBaseUrl();
    public abstract List<AdCard> getCards();
    public abstract void setGratified(boolean b);
    public abstract boolean isGratified();
    public abstract float getVc();
    public abstract void setSkip(int skipTime);
    public abstract int getSkip();
}
