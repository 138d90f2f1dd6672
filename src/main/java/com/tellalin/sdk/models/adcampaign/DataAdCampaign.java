/*
 * Wraps a parsed AdResponse as a campaign. Most getters read straight from that response, while
 * cards, the gratified flag, playback status, Moat ids, Nielsen info, extra video actions and the
 * skip offset are kept here. setAdData must run before any getter that reads adData, or those
 * calls throw NullPointerException. Video width, height and URL, and the form URL, all come from
 * the first media asset, so the response needs at least one. Cards live in a final list that
 * callers reach through getCards; getCard and getCardTracker look them up by card type code.
 */
package com.tellalin.sdk.models.adcampaign;

import android.content.Context;

import com.tellalin.ads.AdResponse;
import com.tellalin.sdk.analytics.nielsen.NielsenInfo;
import com.tellalin.sdk.exceptions.TellalinException;
import com.tellalin.sdk.models.Hotspot;
import com.tellalin.sdk.models.VideoAction;
import com.tellalin.sdk.utils.FileUtils2;
import com.tellalin.sdk.utils.StringUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataAdCampaign extends AdCampaign implements Serializable {
    private static final long serialVersionUID = 10L;
    /**
     * Never replaced; getCards returns this same list, so anything a caller adds is then seen by
     * getCard.
     */
    private final List<AdCard> cards = new ArrayList<>();
    private AdResponse adData = null;
    private boolean gratified = false;
    private Map<String, String> moatAdIds = null;
    private List<VideoAction> videoExtraActions = null;
    private String videoPlaybackStatus = "";
    private NielsenInfo nielsenInfo = null;
    private String extraInfo = "";
    /**
     * Whole seconds after setAdData, but setSkip stores its argument unchanged.
     */
    private int skipOffset = 0;

    public DataAdCampaign(int AD_FORMAT) {
        this.type = AD_FORMAT;
    }

    public AdResponse getAdData() {
        return adData;
    }

    public void setAdData(AdResponse adData) {
        this.adData = adData;
        // Reading the skip offset here means adData must not be null.
        skipOffset = adData.getSkipOffset();
        // convert to seconds
        if (skipOffset != 0) {
            // Integer division truncates: 5000 becomes 5, 1500 becomes 1, and anything under 1000
            // becomes 0.
            skipOffset /= 1000;
        }
    }

    @Override
    public String getOfferId() {
        return adData.getOfferId();
    }


    @Override
    public String getOfferTitle() {
        return adData.getOfferTitle();
    }

    @Override
    public int getBannerRefreshRate() {
        // Fixed at 0 whatever adData holds.
        return 0;
    }

    @Override
    public List<VideoAction> getVideoExtraActions() {
        return videoExtraActions;
    }

    public void setVideoExtraActions(List<VideoAction> videoExtraActions) {
        this.videoExtraActions = videoExtraActions;
    }

    @Override
    public List<Hotspot> getHotspotList() {
        return adData.getHotspotList();
    }

    @Override
    public String getGestureInfo() {
        return adData.getGestureInfo();
    }

    @Override
    public String getHapticEffect() {
        return adData.getHapticEffect();
    }

    @Override
    public boolean is360() {
        return adData.is360();
    }

    @Override
    public String getInterstitialCreative(Context context) {
        return "";
    }

    @Override
    public String getVPAIDMedia(Context context) {
        return "";
    }

    @Override
    public String getVideoClickUrl() {
        return adData.getVideoClickUrl();
    }

    @Override
    public double getVideoWidth() {
        // Only the first media asset is used; an empty asset list makes get(0) throw
        // IndexOutOfBoundsException.
        return Double.valueOf(((AdResponse.MediaAsset) adData.getMediaAssets().get(0)).getWidth());
    }

    @Override
    public double getVideoHeight() {
        return Double.valueOf(((AdResponse.MediaAsset) adData.getMediaAssets().get(0)).getHeight());
    }

    @Override
    public String getVideoUrl(Context context, String offerId, String adNetworkName) throws TellalinException {
        // The first asset's URL is trimmed, then resolved to a cached location keyed by offerId
        // and adNetworkName.
        return FileUtils2.getCachedUrl(context, ((AdResponse.MediaAsset) adData.getMediaAssets().get(0)).getUrl().trim(),
                offerId, false, adNetworkName);
    }

    @Override
    public String getVideoPlacementType() {
        // A null placement type from adData becomes an empty string.
        return adData.getVideoPlacementType() != null ? adData.getVideoPlacementType() : "";
    }

    @Override
    public String getVideoPlaybackStatus() {
        return videoPlaybackStatus;
    }

    @Override
    public void setVideoPlaybackStatus(String videoPlaybackStatus) {
        this.videoPlaybackStatus = videoPlaybackStatus;
    }

    @Override
    public String getOverlayUrl() {
        return adData.getOverlayUrl();
    }

    @Override
    public String getViewabilityAction() {
        // The action is trimmed, so adData must return a non-null string here.
        return adData.getViewabilityAction().trim();
    }

    @Override
    public Map<String, String> getMoatAdIds() {
        return moatAdIds;
    }

    @Override
    public void setMoatAdIds(Map<String, String> adIds) {
        this.moatAdIds = adIds;
    }

    @Override
    public boolean isIMAEnabled() {
        return adData.isIMAEnabled();
    }

    @Override
    public String getMoatPartnerId() {
        // Read from adData, not from the inherited moatPartnerId field that setMoatPartnerId
        // writes.
        return adData.getMoatPartnerId();
    }

    @Override
    public void setMoatPartnerId(String partnerId) {
        // An empty id leaves the previous value in place.
        if (StringUtils2.isNotEmpty(partnerId)) {
            this.moatPartnerId = partnerId;
        }
    }


    @Override
    public int getGratificationTime() {
        // A non-empty value must be a base-10 integer: "15" gives 15, while "15s" makes
        // Integer.parseInt throw NumberFormatException; an empty value gives 0.
        return StringUtils2.isNotEmpty(adData.getGratificationTime()) ? Integer.parseInt(adData.getGratificationTime()) : 0;
    }

    @Override
    public Map<String, List<String>> getTrackers() {
        return adData.getTrackers();
    }

    @Override
    public String getGratificationMessage() {
        return adData.getGratificationMessage();
    }

    @Override
    public AdCard getCard(int type) {
        // Linear scan in list order: the first card with a matching type wins, so with two end
        // cards the earlier one is returned, and null when none match.
        for (final AdCard adCard : cards) {
            if (adCard.getCardType() == type) {
                return adCard;
            }
        }
        return null;
    }

    @Override
    public NielsenInfo getNielsenInfo() {
        return nielsenInfo;
    }

    public void setNielsenInfo(NielsenInfo nielsenInfo) {
        this.nielsenInfo = nielsenInfo;
    }

    @Override
    public boolean isVPAIDAd() {
        return false;
    }

    @Override
    public String getCampaignFormUrl() {
        // Same first media asset as the video getters, trimmed but not passed through the cache.
        return ((AdResponse.MediaAsset) adData.getMediaAssets().get(0)).getUrl().trim();
    }

    @Override
    public float getOverlayDimensionRatio() {
        return (float) adData.getOverlayDimensionRatio();
    }

    @Override
    public Map<String, List<String>> getCardTracker(int type) {
        final AdCard adCard = getCard(type);
        // Null signals that no card of that type exists, rather than an empty tracker map.
        return (adCard == null) ? null : adCard.getTrackers();
    }

    @Override
    public String getInterstitialBaseUrl() {
        return "";
    }

    @Override
    public List<AdCard> getCards() {
        return cards;
    }

    @Override
    public void setGratified(boolean b) {
        gratified = b;
    }

    @Override
    public boolean isGratified() {
        return gratified;
    }

    @Override
    public float getVc() {
        return (float) adData.getVc();
    }

    @Override
    public void setSkip(int skipTime) {
        // Stored as given, without the division by 1000 that setAdData applies.
        skipOffset = skipTime;
    }

    @Override
    public int getSkip() {
        return skipOffset;
    }

}
