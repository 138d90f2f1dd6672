/*
 * Wraps the "tellalin_store" preferences file with typed getters and setters, one key per setting.
 * getStore builds a new wrapper on each call, but every wrapper reads the same file through the
 * application context, so values written through one are seen by the others. Writes use apply(),
 * which updates memory at once and saves to disk in the background. Unset keys give defaults:
 * empty text, 0, false, or the base URL plus "ua" for the user-agent page.
 */
package com.tellalin.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings and state (SharedPreferences "tellalin_store"). Most values come from
 * the server config (CampaignUtils.fetchConfig).
 */
public class TellalinStorage {
    private static final String PREFS = "tellalin_store";

    private final SharedPreferences prefs;

    private TellalinStorage(Context context) {
        // The application context keeps a wrapper from holding on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static TellalinStorage getStore(Context context) {
        return new TellalinStorage(context);
    }

    private String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    private void putString(String key, String value) {
        // null is stored as "", so after setting null a getter returns "" rather than its default;
        // setUserAgentHtml(null), for example, then gives "" instead of the base URL + "ua".
        prefs.edit().putString(key, value == null ? "" : value).apply();
    }

    public String getGestureDataUrl() {
        return getString("gesture_url", "");
    }

    public void setGestureDataUrl(String url) {
        putString("gesture_url", url);
    }

    public String getFrameDataUrl() {
        return getString("frame_url", "");
    }

    public void setFrameDataUrl(String url) {
        putString("frame_url", url);
    }

    public String getSecondaryFrameDataUrl() {
        return getString("secondary_frame_url", "");
    }

    public void setSecondaryFrameDataUrl(String url) {
        putString("secondary_frame_url", url);
    }

    /**
     * Page whose body is the user-agent text used for ad requests.
     */
    public String getUserAgentHtml() {
        // The default is built from the base URL at each read, so it follows that URL until a
        // value is stored.
        return getString("ua_url", UrlEncoder.getBaseUrl() + "ua");
    }

    public void setUserAgentHtml(String url) {
        putString("ua_url", url);
    }

    public String getVpaidConfig() {
        return getString("vpaid_config", "");
    }

    public void setVpaidConfig(String config) {
        putString("vpaid_config", config);
    }

    public String getAdId() {
        return getString("ad_id", "");
    }

    public void setAdId(String adId) {
        putString("ad_id", adId);
    }

    /**
     * -1 = back ignored during the ad, 0 = back allowed.
     */
    public int getBackButtonState() {
        // Unset means 0, so back is allowed until the config says otherwise.
        return prefs.getInt("back_button", 0);
    }

    public void setBackButtonState(int state) {
        prefs.edit().putInt("back_button", state).apply();
    }

    public boolean isDataReportingEnabled() {
        return prefs.getBoolean("data_reporting", false);
    }

    public void setDataReportingEnabled(boolean enabled) {
        prefs.edit().putBoolean("data_reporting", enabled).apply();
    }

    public int getSessionCount() {
        return prefs.getInt("session_count", 0);
    }

    public void setSessionCount(int count) {
        prefs.edit().putInt("session_count", count).apply();
    }

    public void setLastFetchTime(long time) {
        prefs.edit().putLong("last_fetch_time", time).apply();
    }

    public long getLastCategoryFetchTime() {
        // 0 when no category fetch has been recorded yet.
        return prefs.getLong("last_category_fetch_time", 0);
    }

    public void setLastCategoryFetchTime(long time) {
        prefs.edit().putLong("last_category_fetch_time", time).apply();
    }

    /**
     * In seconds; 0 or less turns the category fetch off.
     */
    public long getCategoryFetchInterval() {
        return prefs.getLong("category_interval", 0);
    }

    public void setCategoryFetchInterval(long seconds) {
        prefs.edit().putLong("category_interval", seconds).apply();
    }

    public boolean isInitCompleted() {
        // false on a fresh install, until setInitCompleted(true) is called.
        return prefs.getBoolean("init_completed", false);
    }

    public void setInitCompleted(boolean completed) {
        prefs.edit().putBoolean("init_completed", completed).apply();
    }

    /**
     * Text of a notification the server wants shown once; empty when none.
     */
    public String getNotification() {
        return getString("notification", "");
    }

    public void setNotification(String text) {
        putString("notification", text);
    }
}
