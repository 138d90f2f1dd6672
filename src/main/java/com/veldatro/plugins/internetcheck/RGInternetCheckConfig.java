package com.veldatro.plugins.internetcheck;

import android.content.Context;

import com.google.gson.Gson;
import com.veldatro.plugins.utilities.Util;

import java.util.List;

/**
 * Reachability settings the game sends as JSON (keys urlArray, updateIntervalInSec,
 * updateIntervalInSecIfNotReachable, timeOutInSec, invalidStatusCodeList), kept in preferences.
 * The URLs are the addresses the check sends HEAD requests to; with none, no check runs.
 */
public class RGInternetCheckConfig {

    private static final String PREF_NAME = "RGInternetCheck";
    private static final String KEY_CONFIG = "rg_internet_check_config";

    private String[] urlArray;
    private int updateIntervalInSec = 10;
    private int updateIntervalInSecIfNotReachable = 5;
    private int timeOutInSec = 10;
    List<Integer> invalidStatusCodeList;

    /**
     * Stores the config JSON; the game object and function that receive the status are kept by
     * RGInternetConnectionUtil.
     */
    public static void setConfigData(Context context, String configData, String gameObjectName, String functionName) {
        Util.putStringInPrefrences(context, PREF_NAME, KEY_CONFIG, configData);
    }

    /**
     * The saved config, or the defaults (no URLs) when none or an unreadable one was saved.
     */
    public static RGInternetCheckConfig getLastSavedConfigData(Context context) {
        RGInternetCheckConfig config = null;
        try {
            String json = Util.getStringFromPrefrences(context, PREF_NAME, KEY_CONFIG, null);
            if (json != null) {
                config = new Gson().fromJson(json, RGInternetCheckConfig.class);
            }
        } catch (Exception e) {
            RGInternetConnectionUtil.printLog("RGInternetCheckConfig->>invalid config: " + e.getMessage());
        }
        return config != null ? config : new RGInternetCheckConfig();
    }

    public String[] getUrlArray() {
        return urlArray;
    }

    public int getUpdateIntervalInSec() {
        return updateIntervalInSec;
    }

    public int getUpdateIntervalInSecIfNotReachable() {
        return updateIntervalInSecIfNotReachable;
    }

    public int getTimeOutInSec() {
        return timeOutInSec;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
