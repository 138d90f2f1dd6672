/*
 * Plain data holder with no logic of its own. App-wide request settings sit next to per-unit
 * entries in adUnitsModelList, which Util.setCustomAdRequest searches by id to override the app
 * values for one request.
 */
package com.zalteza.zapr.basesdk.adsettings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Settings as parsed by BaseSettingsManager. Boolean fields are null while unset; -1 marks an
 * unset request status and block times.
 */
public class BaseSettingsManagerModel {

    /**
     * Absolute expiry time of these settings (epoch milliseconds).
     */
    public long ttlInMillis;
    /**
     * Stored as text; Log.getLogLevelValueForString maps any unrecognised value to none.
     */
    public String logLevel;
    public String settingsUrl;

    public JSONObject adSdk;
    /**
     * Both timeouts are 5000 ms until set, and setCustomAdRequest copies them onto every request
     * it configures.
     */
    public int connectionTimeoutInMs = 5000;
    public int readTimeoutInMs = 5000;
    /**
     * Null leaves the request's own gzip setting unchanged in setCustomAdRequest.
     */
    public Boolean gzipForUpload;
    /**
     * Starts empty rather than null, so its headers can be added without a check.
     */
    public HashMap<String, String> extraHeaderMap = new HashMap<>();
    public Boolean detectLocation;
    public int requestStatus = -1;
    /**
     * Used by setCustomAdRequest only when it is an http or https URL.
     */
    public String adServerUrl;
    public int videoAdCacheItemCount;
    public int cachingTimeoutInMs;
    public Boolean isPreCachingEnabled;
    public Boolean displayClose;
    public Boolean enableSkippableAds;
    public int autoRefreshTimeInSec;
    public int closeButtonDelayInSec;
    public int nextAdRequestTimeInSec = -1;
    public int blockAdRequestTimeInSecForNwError = -1;
    public JSONArray adunits;
    /**
     * Starts empty rather than null, because setCustomAdRequest iterates it without a null check.
     */
    public List<AdUnitsModel> adUnitsModelList = new ArrayList<>();

    public JSONObject debugEvents;
    public Boolean debugEventsStatus;
    public String debugEventsUrl;
    public int debugEventsBatchSize;
    public int maxDebugRecords;
    public Boolean debugEventsGzipForUpload;

    public JSONObject crashEvents;
    public Boolean crashEventsStatus;
    public String crashEventsUrl;
    public int crashEventsBatchSize;
    public int maxCrashRecords;
    public Boolean crashEventsGzipForUpload;
}
