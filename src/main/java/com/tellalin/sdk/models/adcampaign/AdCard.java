/*
 * Abstract serializable model of a card shown before or after the video, with accessors for its
 * content, trackers, weight, timing and owning campaign. getCreativeType and getMediaUrl are plain
 * aliases that forward to getContentType and getContentUrl, so a subclass only implements the
 * abstract members.
 */
package com.tellalin.sdk.models.adcampaign;

import android.content.Context;

import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.exceptions.TellalinException;
import com.tellalin.sdk.models.AdInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A start card (type 1) or end card (type 2) shown around the video.
 */
public abstract class AdCard implements Serializable {
    /**
     * Fixed serialization version; changing it makes previously serialized cards fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 1 = image, 2 = html.
     */
    public int getCreativeType() {
        // Nothing is stored here: the value is whatever the subclass returns from getContentType,
        // so the 1/2 meaning depends on that implementation.
        return getContentType();
    }

    public String getMediaUrl() {
        return getContentUrl();
    }

    public abstract void setStartTime(long startTime);
    public abstract Map<String, List<String>> getTrackers();
    public abstract void setTrackers(Map<String, List<String>> trackers);
    public abstract void setCardType(int cardType);
    public abstract void setCardTypeName(String cardTypeName);
    public abstract String getContentUrl();
    public abstract void setContentUrl(String contentUrl);
    public abstract String getCreativeUrl();
    public abstract void setCreativeUrl(String creativeUrl);
    public abstract String getTextContent();
    public abstract void setTextContent(String textContent);
    public abstract int getWeight();
    public abstract void setWeight(int weight);
    public abstract int getCardType();
    public abstract int getContentType();
    public abstract void setContentTypeName(String contentTypeName);
    public abstract String getClickThroughUrl();
    public abstract void setClickThroughUrl(String clickThroughUrl);
    public abstract long getStartTime();
    /**
     * Takes the campaign id and the active network's info, and reports a load failure by throwing
     * TellalinException.
     */
    public abstract String loadContent(Context context, String campaignID, AdNetworkInfo activeAdNetworkInfo) throws TellalinException;
    public abstract AdInfo getCampaignModel();
    public abstract void setCampaignModel(AdInfo campaignModel);
}
