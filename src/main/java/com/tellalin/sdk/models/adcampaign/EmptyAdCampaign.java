/*
 * Models a campaign that carries almost no creative data: most getters return fixed empty strings,
 * zeros, false or null, and the setters for playback status, Moat ad ids and skip do nothing. Six
 * getters read from the stored AdResponse: offer id, offer title, VPAID media, trackers,
 * interstitial base URL and VC. setAdData must run before any of them, or they throw
 * NullPointerException. The VPAID and IMA flags come only from setVpaidAd and setImaEnabled and
 * are false until set.
 */
package com.tellalin.sdk.models.adcampaign;

import android.content.Context;

import com.tellalin.ads.AdResponse;
import com.tellalin.sdk.analytics.nielsen.NielsenInfo;
import com.tellalin.sdk.exceptions.TellalinException;
import com.tellalin.sdk.models.Hotspot;
import com.tellalin.sdk.models.VideoAction;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.sdk.utils.StringUtils2;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class EmptyAdCampaign extends AdCampaign implements Serializable {
    private static final long serialVersionUID = 11L;
    private AdResponse adData = null;
    private float dimensionRatio = 0;
    private boolean gratified = false;
    private boolean vpaidAd = false;
    private boolean imaEnabled = false;

    /**
     * The format code goes into the inherited type field; adData stays null until setAdData is
     * called.
     */
    public EmptyAdCampaign(int AD_FORMAT) {
        this.type = AD_FORMAT;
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
        return 0;
    }

    @Override
    public String getVPAIDMedia(Context context) {
        // VPAID media is built from adData using the VPAID config held in TellalinStorage.
        return adData.getVpaidMedia(true, true, TellalinStorage.getStore(context).getVpaidConfig());
    }

    @Override
    public List<Hotspot> getHotspotList() {
        // Returns null rather than an empty list, so callers must check before iterating.
        return null;
    }

    @Override
    public String getGestureInfo() {
        return "";
    }

    @Override
    public String getHapticEffect() {
        return "";
    }

    @Override
    public boolean is360() {
        return false;
    }

    @Override
    public String getInterstitialCreative(Context context) {
        return "";
    }

    @Override
    public List<VideoAction> getVideoExtraActions() {
        return null;
    }

    @Override
    public String getVideoClickUrl() {
        return "";
    }

    @Override
    public String getVideoPlacementType() {
        return "";
    }

    @Override
    public String getVideoPlaybackStatus() {
        return "";
    }

    /**
     * Playback status is not kept; getVideoPlaybackStatus always returns an empty string.
     */
    @Override
    public void setVideoPlaybackStatus(String status) {

    }

    @Override
    public String getVideoUrl(Context context, String campaignID, String networkId) throws TellalinException {
        return "";
    }

    @Override
    public String getOverlayUrl() {
        return "";
    }

    @Override
    public String getViewabilityAction() {
        return "";
    }

    @Override
    public int getGratificationTime() {
        return 0;
    }

    @Override
    public Map<String, String> getMoatAdIds() {
        return null;
    }

    /**
     * Ids passed here are dropped; getMoatAdIds keeps returning null.
     */
    @Override
    public void setMoatAdIds(Map<String, String> adIds) {

    }

    @Override
    public String getMoatPartnerId() {
        // Unlike most getters here, this reads the inherited field, so a non-empty id passed to
        // setMoatPartnerId comes back unchanged.
        return moatPartnerId;
    }

    @Override
    public void setMoatPartnerId(String partnerId) {
        // Empty ids are ignored, leaving any earlier value.
        if (StringUtils2.isNotEmpty(partnerId)) {
            this.moatPartnerId = partnerId;
        }
    }

    @Override
    public boolean isIMAEnabled() {
        return imaEnabled;
    }

    @Override
    public Map<String, List<String>> getTrackers() {
        return adData.getTrackers();
    }

    @Override
    public String getGratificationMessage() {
        return "";
    }

    @Override
    public AdCard getCard(int type) {
        // No cards exist here, so every type code gives null, and getCardTracker returns null too.
        return null;
    }

    @Override
    public double getVideoWidth() {
        return 0;
    }

    @Override
    public double getVideoHeight() {
        return 0;
    }

    @Override
    public NielsenInfo getNielsenInfo() {
        return null;
    }

    @Override
    public boolean isVPAIDAd() {
        return vpaidAd;
    }

    public void setVpaidAd(boolean vpaidAd) {
        this.vpaidAd = vpaidAd;
    }

    @Override
    public String getCampaignFormUrl() {
        return "";
    }

    @Override
    public float getOverlayDimensionRatio() {
        return 0;
    }

    @Override
    public Map<String, List<String>> getCardTracker(int type) {
        return null;
    }

    @Override
    public String getInterstitialBaseUrl() {
        return adData.getInterstitialBaseUrl();
    }

    @Override
    public List<AdCard> getCards() {
        // Null, not an empty list, so code that loops over cards must handle that case.
        return null;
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
        // Needs adData to be set; the value is cast to float.
        return (float) adData.getVc();
    }

    /**
     * Skip time is ignored; getSkip stays 0.
     */
    @Override
    public void setSkip(int skipTime) {

    }

    @Override
    public int getSkip() {
        return 0;
    }

    public void setImaEnabled(boolean b ) {
        imaEnabled = b;
    }

    /**
     * Stored as given without reading any of its fields, so a null here fails only later, in the
     * getters that use adData.
     */
    public void setAdData(AdResponse adData) {
        this.adData = adData;
    }

}
