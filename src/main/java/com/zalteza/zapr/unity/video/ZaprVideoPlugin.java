/*
 * Bridges a Unity game to a native video ad SDK. Unity calls these methods to store settings, then
 * loadVideoAd creates or reuses one ZaprVideoAd, pushes the stored settings onto it and starts
 * loading, while cache, show and destroy act on that same instance. Every SDK call is posted to
 * the activity's UI thread. Ad events and status callbacks come back through two listeners and are
 * relayed to a named Unity object through UnityPlayer.UnitySendMessage, using fixed method names.
 * Cache, show and destroy do nothing until loadVideoAd has stored the activity and created the ad.
 */
package com.zalteza.zapr.unity.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.model.UserInfo;
import com.zalteza.zapr.videosdk.ZaprVideoAd;
import com.zalteza.zapr.videosdk.ZaprVideoAdEventListener;
import com.zalteza.zapr.videosdk.net.VideoAdResponse;
import com.unity3d.player.UnityPlayer;

public class ZaprVideoPlugin {

    private static final String TAG = ZaprVideoPlugin.class.getSimpleName();

    /**
     * Set only by loadVideoAd; every UI-thread post goes through this activity.
     */
    private Activity mContext;

    /**
     * This and the settings below are only stored by their setters and reach the ad object on the
     * next loadVideoAd.
     */
    private boolean mPermissionRequestEnabled = false;

    private boolean mIsTestModeEnabled = false;

    private String mAdServerUrl = null;

    private UserInfo mUserInfo = null;

    private boolean mIsPreCachingEnabled = true;

    private boolean mEnableCloseButton = false;

    private String mAdUnitId;

    private String mUnityCallbackHandlerName;

    private ZaprVideoAd mVideoAd;

    /**
     * Each SDK event becomes a Unity call with a fixed method name. Errors are sent as "code :
     * message", so code 3 with "timeout" arrives as "3 : timeout", and ready events carry the ad
     * unit id rather than the response.
     */
    private ZaprVideoAdEventListener mVideoAdEventListener = new ZaprVideoAdEventListener() {
        @Override
        public void onVideoAdError(int errorCode, String errorMessage) {
            sendMessageToUnity("onZaprVideoAdError", errorCode + " : " + errorMessage);
        }

        @Override
        public void onResponseReceived(VideoAdResponse adResponse) {
            sendMessageToUnity("onZaprVideoAdResponseReceived", adResponse.adm);
        }

        @Override
        public void onAdReady(VideoAdResponse adResponse, String adUnitId) {
            sendMessageToUnity("onZaprVideoAdReady", adUnitId);
        }

        @Override
        public void onVideoAdStarted() {
            sendMessageToUnity("onZaprVideoAdStarted", null);
        }

        @Override
        public void onVideoAdClicked() {
            sendMessageToUnity("onZaprVideoAdClicked", null);
        }

        @Override
        public void onVideoAdFinished() {
            sendMessageToUnity("onZaprVideoAdFinished", null);
        }

        @Override
        public void onVideoPlayerClosed() {
            sendMessageToUnity("onZaprVideoPlayerClosed", null);
        }
    };

    /**
     * Status callbacks are dropped unless an activity and an ad object exist; a block of 30
     * seconds on unit "u1" is sent as "30|u1". mAdUnitId is read when the runnable runs, so it
     * reflects the latest load.
     */
    private AdStatusListener mAdStatusListener = new AdStatusListener() {
        @Override
        public void adAlreadyLoaded() {
            if (null != mContext && null != mVideoAd && null != mAdStatusListener) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendMessageToUnity("onZaprVideoAdAlreadyLoaded", mAdUnitId);
                    }
                });
            }
        }

        @Override
        public void adRequestBlocked(final int seconds) {
            if (null != mContext && null != mVideoAd && null != mAdStatusListener) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = seconds + "|" + mAdUnitId;
                        sendMessageToUnity("onZaprVideoAdRequestBlocked", message);
                    }
                });
            }
        }
    };

    /**
     * Applied to the SDK's Log only inside loadVideoAd, so calling setLogLevel after a load has no
     * effect until the next one.
     */
    private Log.LOG_LEVEL mLogLevel = Log.LOG_LEVEL.error;

    public void setTestModeEnabled(boolean isTestModeEnabled) {
        this.mIsTestModeEnabled = isTestModeEnabled;
    }

    public void setAdServerUrl(String adServerUrl) {
        // Empty or non-network URLs are ignored, leaving any earlier accepted URL in place.
        if (!TextUtils.isEmpty(adServerUrl) && URLUtil.isNetworkUrl(adServerUrl)) {
            mAdServerUrl = adServerUrl;
        }
    }

    public void setPermissionRequestEnabled(boolean isPermissionRequestEnabled) {
        this.mPermissionRequestEnabled = isPermissionRequestEnabled;
    }

    public void enableVideoAdCloseButton(boolean isEnable) {
        this.mEnableCloseButton = isEnable;
    }

    public void setUserInfo(int age, String gender) {
        // Ages 1 to 119 with a non-empty gender replace the stored info; anything else keeps the
        // previous value. Gender is lowercased and kept only if it is male, m, female or f, so
        // (25, "M") stores age 25 with "m", while (25, "other") stores age 25 with no gender.
        if (age > 0 && age < 120 && !TextUtils.isEmpty(gender)) {
            mUserInfo = new UserInfo();
            mUserInfo.setAge(age);
            gender = gender.toLowerCase();
            if (TextUtils.equals(gender, "male")
                    || TextUtils.equals(gender, "m")
                    || TextUtils.equals(gender, "female")
                    || TextUtils.equals(gender, "f")) {
                mUserInfo.setGender(gender);
            }
        }
    }

    public void setPreCachingEnabled(boolean isPreCachingEnabled) {
        this.mIsPreCachingEnabled = isPreCachingEnabled;
    }

    public boolean isIsPreCachingEnabled() {
        return this.mIsPreCachingEnabled;
    }

    /**
     * The context must be an Activity; any other Context fails the cast with a ClassCastException.
     * The ad object is created by the first load and again by the first load after destroyVideoAd;
     * other loads reuse it, and every call reapplies all stored settings before loading.
     */
    public void loadVideoAd(Context context, final String adUnitId, String unityCallbackHandlerName) {

        //Keep reference to the activity, used to run work on the UI thread
        mContext = (Activity) context;

        //Set log level configured by Unity developer and then trigger Ad Load
        Log.setLogLevel(mLogLevel);

        //Set the unity function callback handler name
        mUnityCallbackHandlerName = unityCallbackHandlerName;

        mAdUnitId = adUnitId;

        // A null context casts to null, so nothing loads, though the handler name and unit id are
        // still replaced.
        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVideoAd == null) {
                        mVideoAd = new ZaprVideoAd(mContext);
                    }
                    // Because settings are reapplied here, toggles changed between loads take
                    // effect on the next load; user info and the server URL are passed only once
                    // they have been set.
                    mVideoAd.setAdUnitId(adUnitId);
                    mVideoAd.setTestModeEnabled(mIsTestModeEnabled);
                    mVideoAd.setZaprVideoAdEventListener(mVideoAdEventListener);
                    if (mUserInfo != null) {
                        mVideoAd.setUserInfo(mUserInfo);
                    }
                    if (!TextUtils.isEmpty(mAdServerUrl)) {
                        mVideoAd.setAdServerUrl(mAdServerUrl);
                    }

                    mVideoAd.setRequestForPermissionsEnabled(mPermissionRequestEnabled);

                    mVideoAd.setPreCachingEnabled(mIsPreCachingEnabled);

                    mVideoAd.enableVideoAdCloseButton(mEnableCloseButton);

                    if (mAdStatusListener != null) {
                        mVideoAd.setAdStatusListener(mAdStatusListener);
                    }

                    mVideoAd.loadAd();
                }
            });
        }
    }

    public void cacheVideoAd() {
        // Both the activity and an ad object from an earlier load must exist, otherwise the call
        // is silently ignored.
        if (mVideoAd != null && mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoAd.cacheVideoAd();
                }
            });
        }
    }

    public void showVideoAd() {
        // The loaded check runs on the calling thread before the show is posted, so a show
        // requested before the ad is ready is dropped rather than queued.
        if (mContext != null && mVideoAd != null && mVideoAd.isVideoAdLoaded()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoAd.showVideoAd();
                }
            });
        }
    }

    /**
     * mVideoAd is cleared after destroy, so a later load creates a new instance.
     */
    public void destroyVideoAd() {
        if (mContext != null && mVideoAd != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failing destroy is only logged, so the reference is still cleared below.
                    try {
                        mVideoAd.destroy();
                    } catch (Exception e) {
                        Log.w(TAG, "Error while destroying Video Ad Instance");

                    }
                    mVideoAd = null;
                }
            });
        }
    }

    /**
     * Matching ignores case, so "WARN" selects warn; unknown names fall back to error, and null or
     * empty input leaves the level unchanged.
     */
    public void setLogLevel(String logLevel) {
        if (!TextUtils.isEmpty(logLevel)) {
            logLevel = logLevel.toLowerCase();
            switch (logLevel) {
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
                    // Default to ERROR level
                    mLogLevel = Log.LOG_LEVEL.error;
                    break;
            }
        }
    }

    /**
     * Skips the call when no handler name has been set or methodName is empty; a null message is
     * sent as an empty string.
     */
    private void sendMessageToUnity(final String methodName, final String message) {
        if (!TextUtils.isEmpty(mUnityCallbackHandlerName) && !TextUtils.isEmpty(methodName)) {
            try {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the handler name may change between posting and
                        // running.
                        if (!TextUtils.isEmpty(mUnityCallbackHandlerName)) {
                            if (!TextUtils.isEmpty(methodName)) {
                                Log.v(TAG, "methodName :" + methodName + ", message: " + message);
                                UnityPlayer.UnitySendMessage(mUnityCallbackHandlerName, methodName, (message == null) ? "" : message);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while posting are logged with their stack trace and not passed
                // back to the caller.
                Log.e(TAG, "Error while passing callback to Unity using UnitySendMessage. Method: " + methodName);
                Log.printStackTrace(e);
            }
        }
    }

}
