/*
 * Reads one ad JSON object into final fields at construction, using opt lookups so a missing key
 * gives a default rather than an exception. Missing strings become empty text, except
 * placementType, which stays null; missing numbers become 0 and missing flags false. Entries of
 * the media array become MediaAsset objects, and the trackers object becomes a map from event name
 * to URL list through toTrackers. The class and MediaAsset are Serializable, and the ArrayList and
 * HashMap fields serialize with them.
 */
package com.tellalin.ads;

import com.tellalin.sdk.models.Hotspot;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One served ad as the ad server describes it (JSON keys in AdCampaignParser).
 */
public class AdResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A media file of the ad: URL and size.
     */
    public static class MediaAsset implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String url;
        private final double width;
        private final double height;

        public MediaAsset(String url, double width, double height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public double getWidth() {
            return width;
        }

        public double getHeight() {
            return height;
        }
    }

    private final String offerId;
    private final String offerTitle;
    private final double vc;
    private final int skipOffset;
    private final String gratificationTime;
    private final String gratificationMessage;
    private final String videoClickUrl;
    private final String videoPlacementType;
    private final String overlayUrl;
    private final double overlayDimensionRatio;
    private final String viewabilityAction;
    private final boolean imaEnabled;
    private final String moatPartnerId;
    private final String gestureInfo;
    private final String hapticEffect;
    private final boolean is360;
    private final String vpaidMedia;
    private final String interstitialBaseUrl;
    /**
     * Filled only in the constructor; getMediaAssets returns this list itself, so callers share
     * it.
     */
    private final List<MediaAsset> mediaAssets = new ArrayList<>();
    /**
     * Filled only in the constructor from the trackers object; empty when that key is missing.
     */
    private final Map<String, List<String>> trackers = new HashMap<>();

    public AdResponse(JSONObject ad) {
        offerId = ad.optString("offerId");
        offerTitle = ad.optString("offerTitle");
        // A value that cannot be read as a number also falls back to 0.
        vc = ad.optDouble("vc", 0);
        skipOffset = ad.optInt("skipOffset", 0);
        gratificationTime = ad.optString("gratificationTime");
        gratificationMessage = ad.optString("gratificationMessage");
        videoClickUrl = ad.optString("clickUrl");
        // Unlike the other strings, a missing placementType stays null instead of empty text, so
        // callers can tell absent from empty.
        videoPlacementType = ad.has("placementType") ? ad.optString("placementType") : null;
        overlayUrl = ad.optString("overlayUrl");
        overlayDimensionRatio = ad.optDouble("overlayRatio", 0);
        viewabilityAction = ad.optString("viewabilityAction");
        imaEnabled = ad.optBoolean("ima", false);
        moatPartnerId = ad.optString("moatPartnerId");
        gestureInfo = ad.optString("gestureInfo");
        hapticEffect = ad.optString("hapticEffect");
        is360 = ad.optBoolean("is360", false);
        vpaidMedia = ad.optString("vpaid");
        interstitialBaseUrl = ad.optString("interstitialBaseUrl");
        // A missing or non-array media value leaves the list empty, and entries that are not
        // objects are skipped. Example: [{"url":"u","width":320},5] gives one asset with URL u,
        // width 320 and height 0.
        JSONArray media = ad.optJSONArray("media");
        if (media != null) {
            for (int i = 0; i < media.length(); i++) {
                JSONObject m = media.optJSONObject(i);
                if (m != null)
                    mediaAssets.add(new MediaAsset(m.optString("url"), m.optDouble("width", 0), m.optDouble("height", 0)));
            }
        }
        JSONObject t = ad.optJSONObject("trackers");
        // putAll copies the parsed map into the final field.
        if (t != null) trackers.putAll(toTrackers(t));
    }

    /**
     * {"event":["url",...]} as a map.
     */
    public static Map<String, List<String>> toTrackers(JSONObject t) {
        Map<String, List<String>> map = new HashMap<>();
        JSONArray names = t.names();
        // names() is null for an object with no keys, which yields an empty map.
        for (int i = 0; names != null && i < names.length(); i++) {
            String event = names.optString(i);
            JSONArray urls = t.optJSONArray(event);
            List<String> list = new ArrayList<>();
            // An event whose value is not an array maps to an empty list. Example:
            // {"start":["a","b"],"x":1} gives start mapped to [a, b] and x mapped to [].
            for (int j = 0; urls != null && j < urls.length(); j++) list.add(urls.optString(j));
            map.put(event, list);
        }
        return map;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getOfferTitle() {
        return offerTitle;
    }

    public double getVc() {
        return vc;
    }

    /**
     * In milliseconds.
     */
    public int getSkipOffset() {
        return skipOffset;
    }

    public String getGratificationTime() {
        return gratificationTime;
    }

    public String getGratificationMessage() {
        return gratificationMessage;
    }

    public String getVideoClickUrl() {
        return videoClickUrl;
    }

    public String getVideoPlacementType() {
        return videoPlacementType;
    }

    public String getOverlayUrl() {
        return overlayUrl;
    }

    public double getOverlayDimensionRatio() {
        return overlayDimensionRatio;
    }

    public String getViewabilityAction() {
        return viewabilityAction;
    }

    public boolean isIMAEnabled() {
        return imaEnabled;
    }

    public String getMoatPartnerId() {
        return moatPartnerId;
    }

    public String getGestureInfo() {
        return gestureInfo;
    }

    public String getHapticEffect() {
        return hapticEffect;
    }

    public boolean is360() {
        return is360;
    }

    /**
     * The VPAID media of the ad; the player flags and config do not change which file is used.
     */
    public String getVpaidMedia(boolean autoPlay, boolean muted, String vpaidConfig) {
        return vpaidMedia;
    }

    public String getInterstitialBaseUrl() {
        return interstitialBaseUrl;
    }

    /**
     * Returns the internal list of MediaAsset objects as a raw List.
     */
    public List getMediaAssets() {
        return mediaAssets;
    }

    public List<Hotspot> getHotspotList() {
        return null;
    }

    public Map<String, List<String>> getTrackers() {
        // The internal map, not a copy.
        return trackers;
    }
}
