/*
 * Bridges Unity to the interstitial ad SDK. Setters only store values in fields;
 * loadInterstitialAd records the activity, the Unity handler name and the ad unit, then on the UI
 * thread creates or reuses the ad, pushes every stored setting into it and starts loading.
 * Settings must therefore be made before loading to take effect. showInterstitialAd and
 * destroyInterstitialAd do nothing until a load has set the context and ad. The SDK's ad events
 * and status callbacks are sent back to Unity through UnitySendMessage, addressed to the stored
 * handler name.
 */
package com.zalteza.zapr.unity.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zalteza.zapr.bannersdk.ZaprInterstitialAd;
import com.zalteza.zapr.bannersdk.ZaprInterstitialAdEventListener;
import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.model.UserInfo;
import com.unity3d.player.UnityPlayer;

public class ZaprInterstitialPlugin {
    private static final String TAG = ZaprInterstitialPlugin.class.getSimpleName();
    private Activity mContext;
    private String mUnityCallbackHandlerName;
    private String mAdUnitId;
    /**
     * Black with alpha 0xdd, kept until setBackgroundColor accepts a value.
     */
    private int mBackgroundColor = 0xdd000000;
    private boolean mPermissionRequestEnabled = false;
    private boolean mIsTestModeEnabled = false;
    private String mAdServerUrl = null;
    /**
     * Applied through Log.setLogLevel only when loadInterstitialAd runs.
     */
    private Log.LOG_LEVEL mLogLevel = Log.LOG_LEVEL.error;
    private ZaprInterstitialAd mInterstitialAd;
    private UserInfo mUserInfo = null;

    /**
     * Sets whether test mode is enabled for the Interstitial Ad.
     *
     * @param isTestModeEnabled true if test mode is to be enabled or false.
     */
    public void setTestModeEnabled(boolean isTestModeEnabled) {
        mIsTestModeEnabled = isTestModeEnabled;
    }

    /**
     * Sets the ad server url to be used to serve Ads.
     *
     * @param adServerUrl Url of the adserver to be used
     */
    public void setAdServerUrl(String adServerUrl) {
        // Empty or non-network URLs (neither http nor https) are ignored and the earlier value
        // kept; the URL reaches the ad only on the next load.
        if(!TextUtils.isEmpty(adServerUrl) && URLUtil.isNetworkUrl(adServerUrl)) {
            mAdServerUrl = adServerUrl;
        }
    }

    /**
     * Sets the backgroundColor of the Interstitial Ad
     *
     * @param backgroundColor String value of the Hexadecimal color
     */
    public void setBackgroundColor(String backgroundColor) {
        // Requires exactly the nine-character "#AARRGGBB" form: "#80FF0000" is accepted, while
        // "#FF0000" is skipped with no log even though parseColor would take it. A parse failure
        // logs a warning and keeps the earlier color.
        if (!TextUtils.isEmpty(backgroundColor) && backgroundColor.startsWith("#") && backgroundColor.length() == 9) {
            try {
                mBackgroundColor = Color.parseColor(backgroundColor);
            } catch (Exception e) {
                Log.w(TAG, "Error while parsing color value : " + backgroundColor + " Format: #AARRGGBB");
            }

        }
    }

    /**
     * Sets whether Permission Requests are to be made or not.
     *
     * @param enablePermissionRequest true if permissions are to be requested else false.
     */
    public void setPermissionRequestEnabled(boolean enablePermissionRequest) {
        mPermissionRequestEnabled = enablePermissionRequest;
    }


    /**
     * Sets the User's Age and Gender Info.
     *
     * @param age    int value specifying the age of the user.
     * @param gender String value specifying the gender of the user. Possible Values : [m, f, male, female]
     */
    public void setUserInfo(int age, String gender) {
        // Age must be 1 to 119 and gender non-empty, or any earlier UserInfo is kept. Gender is
        // lowercased first, so "Male" is stored as "male"; an unrecognised value such as "x" still
        // stores the age but leaves gender unset.
        if (age > 0 && age < 120 && !TextUtils.isEmpty(gender)) {
            mUserInfo = new UserInfo();
            mUserInfo.setAge(age);
            gender = gender.toLowerCase();
            if (TextUtils.equals(gender, "male") || TextUtils.equals(gender, "m") || TextUtils.equals(gender, "female") || TextUtils.equals(gender, "f"))
                mUserInfo.setGender(gender);
        }
    }

    /**
     * Status callbacks reach Unity only once a load has set the context and ad. A blocked request
     * sends "remaining|adUnitId", so 3 and "unit1" become "3|unit1".
     */
    private AdStatusListener mAdStatusListener = new AdStatusListener() {
        @Override
        public void adRequestBlocked(final int remaining) {
            if (mContext != null && mInterstitialAd != null && mAdStatusListener != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String data = remaining + "|" + mAdUnitId;
                        sendMessageToUnity("onZaprAdRequestBlocked", data);
                    }
                });
            }
        }

        @Override
        public void adAlreadyLoaded() {
            if (mContext != null && mInterstitialAd != null && mAdStatusListener != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendMessageToUnity("onZaprAdAlreadyLoaded", mAdUnitId);
                    }
                });
            }
        }
    };

    /**
     * Each ad event goes to a Unity method of matching name with an empty message, except failure,
     * which sends "errorCode : errorMessage", so 2 and "no fill" become "2 : no fill".
     */
    private ZaprInterstitialAdEventListener mListener = new ZaprInterstitialAdEventListener() {
        @Override
        public void onInterstitialAdLoaded() {
            sendMessageToUnity("onZaprInterstitialAdLoaded", null);
        }

        @Override
        public void onInterstitialAdShown() {
            sendMessageToUnity("onZaprInterstitialAdShown", null);
        }

        @Override
        public void onInterstitialAdClicked() {
            sendMessageToUnity("onZaprInterstitialAdClicked", null);
        }

        @Override
        public void onInterstitialAdClosed() {
            sendMessageToUnity("onZaprInterstitialAdClosed", null);
        }

        @Override
        public void onFailedToLoadInterstitialAd(int errorCode, String errorMessage) {
            sendMessageToUnity("onZaprFailedToLoadInterstitialAd", errorCode + " : " + errorMessage);
        }
    };


    /**
     * The context must be an Activity, or the cast throws ClassCastException. The log level is
     * applied at once, but the ad is built on the UI thread later, so showInterstitialAd called
     * straight after this may still find no ad and do nothing.
     */
    public void loadInterstitialAd(Context context, final String adUnitId, String unitySenderName) {
        mContext = (Activity) context;
        Log.setLogLevel(mLogLevel);
        mUnityCallbackHandlerName = unitySenderName;
        mAdUnitId = adUnitId;
        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The ad is created once and reused until destroyInterstitialAd, and every
                    // load reapplies all stored settings.
                    if (mInterstitialAd == null) {
                        mInterstitialAd = new ZaprInterstitialAd(mContext);
                    }
                    mInterstitialAd.setAdUnitId(adUnitId);
                    mInterstitialAd.setInterstitialAdEventListener(mListener);
                    if (mAdStatusListener != null) {
                        mInterstitialAd.setAdStatusListener(mAdStatusListener);
                    }
                    mInterstitialAd.setInterstitialAdBackgroundColor(mBackgroundColor);
                    mInterstitialAd.setRequestForPermissionsEnabled(mPermissionRequestEnabled);
                    mInterstitialAd.setTestModeEnabled(mIsTestModeEnabled);
                    if (!TextUtils.isEmpty(mAdServerUrl)) {
                        mInterstitialAd.setAdServerUrl(mAdServerUrl);
                    }
                    if (mUserInfo != null) {
                        mInterstitialAd.setUserInfo(mUserInfo);
                    }
                    mInterstitialAd.loadInterstitialAd();
                }
            });
        }
    }

    public void showInterstitialAd() {
        // Does nothing before the first load or after destroyInterstitialAd.
        if (mContext != null && mInterstitialAd != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.showInterstitialAd();
                }
            });
        }
    }

    public void destroyInterstitialAd() {
        if (mContext != null && mInterstitialAd != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Errors from destroy are only logged; the field is cleared regardless, so the
                    // next load builds a new ad.
                    try {
                        mInterstitialAd.destroy();
                    } catch (Exception e) {
                        Log.w(TAG, "Error while destroying Interstitial Ad Instance");
                    }
                    mInterstitialAd = null;
                }
            });
        }
    }

    /**
     * Method to Set the Minimum Log level for Console Logs
     *
     * @param logLevel one of verbose, debug, info, warn, error or none; anything else means error
     */
    public void setLogLevel(String logLevel) {
        // Null or empty input leaves the level unchanged; matching ignores case, and the level
        // takes effect at the next load.
        if (!TextUtils.isEmpty(logLevel)) {
            switch (logLevel.toLowerCase()) {
                case "verbose":
                    mLogLevel = Log.LOG_LEVEL.verbose;
                    break;
                case "debug":
                    mLogLevel = Log.LOG_LEVEL.debug;
                    break;
                case "info":
                    mLogLevel = Log.LOG_LEVEL.info;
                    break;
                case "warn":
                    mLogLevel = Log.LOG_LEVEL.warn;
                    break;
                case "error":
                    mLogLevel = Log.LOG_LEVEL.error;
                    break;
                case "none":
                    mLogLevel = Log.LOG_LEVEL.none;
                    break;
                default:
                    mLogLevel = Log.LOG_LEVEL.error;
            }
        }
    }

    private void sendMessageToUnity(final String methodName, final String message) {
        // Skipped until a load has stored the handler name; a null message is sent as an empty
        // string.
        if (!TextUtils.isEmpty(mUnityCallbackHandlerName) && !TextUtils.isEmpty(methodName)) {
            try {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UnityPlayer.UnitySendMessage(mUnityCallbackHandlerName, methodName, (message == null ? "" : message));
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Error while passing callback to Unity using UnitySendMessage. Method: " + methodName);
                Log.printStackTrace(e);
            }
        }
    }
}
