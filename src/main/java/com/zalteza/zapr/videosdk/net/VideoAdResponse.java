/*
 * Turns a video ad server's JSON answer into public fields with parse, then, in a separate call,
 * reads the VAST XML that parse stored in adm. parseVast collects the first mp4 media URL, the
 * impression URLs, the tracking URLs grouped by event and the click URLs. parseVast depends on
 * adm, so it has nothing to read until parse has filled it. The URL lists and map are only ever
 * appended to.
 */
package com.zalteza.zapr.videosdk.net;

import android.text.TextUtils;
import android.util.Xml;

import com.zalteza.zapr.basesdk.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Video ad server answer {errorCode?, errorDesc?, adm:"&lt;VAST…&gt;", rewardType?, rewardAmount?}
 * and what its inline VAST names: the mp4 media file, impression, tracking and click URLs.
 */
public class VideoAdResponse {

    private static final String TAG = VideoAdResponse.class.getSimpleName();

    public String adm;
    /**
     * Stays -1 when the key is missing, because both the field default and the optInt fallback are
     * -1.
     */
    public int errorCode = -1;
    public String errorDesc;
    public String rewardType;
    public double rewardAmount;

    public String mediaUrl;
    public List<String> impressionUrls = new ArrayList<>();
    /** Tracking event name (start, firstQuartile, midpoint, thirdQuartile, complete) to its URLs. */
    public Map<String, List<String>> trackingUrls = new HashMap<>();
    public String clickThroughUrl;
    public List<String> clickTrackingUrls = new ArrayList<>();

    /**
     * @return the response, or null when the body is not a JSON object
     */
    public static VideoAdResponse parse(String responseData) {
        // A body that is not a JSON object ends in the catch, so callers get null rather than a
        // half-filled response.
        try {
            JSONObject json = new JSONObject(responseData);
            VideoAdResponse response = new VideoAdResponse();
            response.errorCode = json.optInt("errorCode", -1);
            // The null fallback keeps a missing key as null instead of an empty string.
            response.errorDesc = json.optString("errorDesc", null);
            response.adm = json.optString("adm", null);
            response.rewardType = json.optString("rewardType", null);
            // A missing or non-numeric rewardAmount reads as 0.
            response.rewardAmount = json.optDouble("rewardAmount", 0);
            return response;
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Invalid video ad response");
            return null;
        }
    }

    /**
     * Reads the inline VAST in adm. Returns false when it is not well-formed or names no mp4 media.
     */
    public boolean parseVast() {
        if (TextUtils.isEmpty(adm)) {
            return false;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(adm));
            // These hold attributes of the latest Tracking or MediaFile start tag. They must be
            // read before nextText moves the parser off that tag, and they are used further down
            // in the same pass.
            String trackingEvent = null;
            String mediaType = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("Tracking".equals(name)) {
                    trackingEvent = parser.getAttributeValue(null, "event");
                } else if ("MediaFile".equals(name)) {
                    mediaType = parser.getAttributeValue(null, "type");
                }
                // Text is read only for these five element names. Every other start tag is skipped
                // without reading text, so the loop still visits its children, such as the
                // MediaFile tags nested further in.
                if (!"Impression".equals(name) && !"Tracking".equals(name) && !"MediaFile".equals(name)
                        && !"ClickThrough".equals(name) && !"ClickTracking".equals(name)) {
                    continue;
                }
                // nextText returns the element's text and leaves the parser on its end tag. An
                // element holding child elements makes it throw, which ends the whole parse in the
                // catch.
                String url = parser.nextText().trim();
                if (url.isEmpty()) {
                    continue;
                }
                if ("Impression".equals(name)) {
                    impressionUrls.add(url);
                } else if ("Tracking".equals(name) && trackingEvent != null) {
                    if (!trackingUrls.containsKey(trackingEvent)) {
                        trackingUrls.put(trackingEvent, new ArrayList<String>());
                    }
                    trackingUrls.get(trackingEvent).add(url);
                } else if ("MediaFile".equals(name) && mediaUrl == null && "video/mp4".equals(mediaType)) {
                    mediaUrl = url;
                } else if ("ClickThrough".equals(name)) {
                    // When several ClickThrough tags occur, the last one's URL wins.
                    clickThroughUrl = url;
                } else if ("ClickTracking".equals(name)) {
                    clickTrackingUrls.add(url);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Invalid VAST: " + e.getMessage());
            return false;
        }
        // Success depends only on finding an mp4, so a VAST with impressions but no mp4 still
        // returns false.
        return mediaUrl != null;
    }
}
