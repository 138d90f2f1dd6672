/*
 * Holds one card of an ad campaign as a serializable value object: its position code, content
 * kind, URLs, text, weight, start time, trackers and its AdInfo. The name setters turn
 * case-insensitive strings into numeric codes, and the URL setters ignore empty input so an
 * earlier value survives. loadContent hands the stored content URL to FileUtils2.getCachedUrl, so
 * setContentUrl should run first or an empty URL is passed on.
 */
package com.tellalin.sdk.models.adcampaign;

import android.content.Context;

import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.exceptions.TellalinException;
import com.tellalin.sdk.models.AdInfo;
import com.tellalin.sdk.utils.CampaignUtils;
import com.tellalin.sdk.utils.FileUtils2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampaignCard extends AdCard implements Serializable {
    private static final long serialVersionUID = 10L;
    private long startTime = 0;
    private String contentUrl = "";
    private String creativeUrl = "";
    private String textContent = "";
    /**
     * Defaults to 100; setWeight stores any int with no range check.
     */
    private int weight = 100;
    /**
     * 0 means no known card position; setCardTypeName writes 1 or 2, and setCardType accepts any
     * int.
     */
    private int cardType = 0;
    private int contentType = 0;
    private AdInfo campaignModel;
    /**
     * Starts empty; setTrackers keeps the caller's map itself and getTrackers returns that same
     * map, so changes made on either side are shared.
     */
    private Map<String, List<String>> trackers = new HashMap<>();
    private String clickThroughUrl = "";


    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public Map<String, List<String>> getTrackers() {
        return trackers;
    }

    @Override
    public void setTrackers(Map<String, List<String>> trackers) {
        this.trackers = trackers;
    }

    @Override
    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    @Override
    public void setCardTypeName(String cardTypeName) {
        // Matching ignores case, so "EndCard" still gives 2; any other name, or an empty one,
        // leaves the current code unchanged.
        if(CampaignUtils.isNotEmpty(cardTypeName)) {
            if("startCard".equalsIgnoreCase(cardTypeName)) {
                this.cardType = 1;
            } else if("endCard".equalsIgnoreCase(cardTypeName)) {
                this.cardType = 2;
            }
        }
    }

    @Override
    public String getContentUrl() {
        return contentUrl;
    }

    @Override
    public void setContentUrl(String contentUrl) {
        if(CampaignUtils.isNotEmpty(contentUrl)) {
            // Trimmed before storing so stray spaces never reach getCachedUrl; empty input keeps
            // the old URL.
            this.contentUrl = contentUrl.trim();
        }
    }

    @Override
    public String getCreativeUrl() {
        return creativeUrl;
    }

    @Override
    public void setCreativeUrl(String creativeUrl) {
        // Empty input is ignored, but unlike the content URL this one is stored untrimmed.
        if(CampaignUtils.isNotEmpty(creativeUrl))
            this.creativeUrl = creativeUrl;
    }

    @Override
    public String getTextContent() {
        return textContent;
    }

    @Override
    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int getCardType() {
        return cardType;
    }

    @Override
    public int getContentType() {
        return contentType;
    }

    @Override
    public void setContentTypeName(String contentTypeName) {
        // Only image (1) and html (2) are known; anything else leaves contentType as it was, 0 by
        // default.
        if(CampaignUtils.isNotEmpty(contentTypeName)) {
            if("image".equalsIgnoreCase(contentTypeName)) {
                this.contentType = 1;
            } else if("html".equalsIgnoreCase(contentTypeName)) {
                this.contentType = 2;
            }
        }
    }

    @Override
    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    @Override
    public void setClickThroughUrl(String clickThroughUrl) {
        if(CampaignUtils.isNotEmpty(clickThroughUrl)) {
            this.clickThroughUrl = clickThroughUrl;
        }
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public String loadContent(Context context, String campaignID, AdNetworkInfo activeAdNetworkInfo) throws TellalinException {
        // The campaign ID and the active network's name go along with the URL, so
        // activeAdNetworkInfo must be non-null.
        return FileUtils2.getCachedUrl(context, contentUrl, campaignID,
            false, activeAdNetworkInfo.getName());
    }

    @Override
    public AdInfo getCampaignModel() {
        return campaignModel;
    }

    @Override
    public void setCampaignModel(AdInfo campaignModel) {
        this.campaignModel = campaignModel;
    }

}
