package com.zalteza.zapr.basesdk.adsettings;

import java.util.HashMap;

/**
 * Fields left at -1 (or null for the Boolean fields) mean no value was set. cachingTimeoutInMs is
 * not set by the constructor and so starts at 0.
 */
public class AdUnitsModel {

    public String id;
    public int requestStatus;
    /**
     * in milliseconds
     * default = 5000ms
     */
    public int connectionTimeoutInMs;
    /**
     * in seconds
     * default = -1
     */
    public int autoRefreshTimeInSec;
    /**
     * in milliseconds
     * default = 5000ms
     */
    public int readTimeoutInMs;
    public int cachingTimeoutInMs;
    /**
     * default = null
     */
    public Boolean gZipForUpload;
    public String adServerUrl;
    public Boolean isPreCachingEnabled;
    public HashMap<String, String> extraHeaders;
    public Boolean enableSkippableAds;
    public Boolean displayClose;
    public int closeButtonDelayInSec;
    /**
     * Default number of items to cache : -1
     */
    public int videoAdCacheItemCount;

    /**
     * Default next ad request time
     */
    public int nextAdRequestTimeInSec;

    /**
     * Delay before which the next ad of the data source is blocked on nw error
     */
    public int blockAdRequestTimeInSecForNwError;


    public AdUnitsModel() {
        requestStatus = -1;
        connectionTimeoutInMs = 5000;
        autoRefreshTimeInSec = -1;
        readTimeoutInMs = 5000;
        gZipForUpload = null;
        extraHeaders = new HashMap<>();
        closeButtonDelayInSec = -1;
        videoAdCacheItemCount = -1;
        nextAdRequestTimeInSec = -1;
        blockAdRequestTimeInSecForNwError = -1;

    }
}
