package com.zalteza.zapr.unity.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.model.UserInfo;
import com.zalteza.zapr.videosdk.ZaprRewardedVideoAd;
import com.zalteza.zapr.videosdk.ZaprRewardedVideoAdEventListener;
import com.zalteza.zapr.videosdk.net.VideoAdResponse;
import com.unity3d.player.UnityPlayer;

/**
 * Unity plugin that loads and shows rewarded video ads and forwards their events to Unity.
 */
public class ZaprRewardedVideoPlugin {

    /**
     * Settings are buffered in fields and only applied to the SDK object inside loadVideoAd.
     */
    private static final String TAG = ZaprRewardedVideoPlugin.class.getSimpleName();

    private ZaprRewardedVideoAd mRewardedVideoAd;

    private Activity mContext;

    private String mUnityCallbackHandlerName;

    private String mAdUnitId;

    private boolean mPermissionRequestEnabled = false;

    private boolean mIsTestModeEnabled = false;

    private String mAdServerUrl = null;

    private UserInfo mUserInfo = null;

    /**
     * Pre-caching is on by default. cacheVideoAd is the manual route when it is off.
     */
    private boolean mIsPreCachingEnabled = true;

    private boolean mEnableCloseButton = false;

    private Log.LOG_LEVEL mLogLevel = Log.LOG_LEVEL.error;

    /**
     * Sets the test mode of ad request.
     *
     * @param enabled true or false
     */
    public void setTestModeEnabled(boolean enabled) {
        mIsTestModeEnabled = enabled;
    }

    /**
     * Sets the custom ad server url
     *
     * @param url server url
     */
    public void setAdServerUrl(String url) {
        // Invalid or empty URLs are ignored and the earlier value is kept.
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            mAdServerUrl = url;
        }
    }

    /**
     * Allow video ad events to invoke permission request dialog
     * <p>
     * By default it is disabled
     *
     * @param enabled Whether the permission request is allowed or not
     */
    public void setPermissionRequestEnabled(boolean enabled) {
        mPermissionRequestEnabled = enabled;
    }

    /**
     * Sets whether the video ad close button is enabled.
     * By default it is set to false
     *
     * @param enabled true to enable the close button
     */
    public void enableVideoAdCloseButton(boolean enabled) {
        mEnableCloseButton = enabled;
    }

    /**
     * To Set the user info
     *
     * @param age    age of the user.
     * @param gender String containing gender of the user. Allowed values male(m) and female(f).
     */
    public void setUserInfo(int age, String gender) {
        // Out-of-range age (not 1..119) or an empty gender leaves the earlier UserInfo in place.
        if (age <= 0 || age >= 120 || TextUtils.isEmpty(gender)) {
            return;
        }

        mUserInfo = new UserInfo();
        mUserInfo.setAge(age);

        // An unrecognised gender keeps the age but sets no gender.
        gender = gender.toLowerCase();
        if (TextUtils.equals(gender, "male") ||
                TextUtils.equals(gender, "m") ||
                TextUtils.equals(gender, "female") ||
                TextUtils.equals(gender, "f")) {
            mUserInfo.setGender(gender);
        }
    }

    /**
     * Convenience method to set whether or not pre-caching of RewardedVideo Ads should be enabled or disabled.
     *
     * @param enabled True if pre-caching of RewardedVideo Ads should be enabled. False otherwise.(Default value is true)
     */
    public void setPreCachingEnabled(boolean enabled) {
        mIsPreCachingEnabled = enabled;
    }


    /**
     * Convenience method to check whether or not pre-caching of Video Ads is enabled.
     *
     * @return True if pre-caching of Video Ads is enabled. False otherwise.(Default value is true)
     */
    public boolean isIsPreCachingEnabled() {
        return mIsPreCachingEnabled;
    }

    /**
     * Loads a video ad
     *
     * @param context                  Activity to which this plugin is attached.
     * @param adUnitId                 ad unit to load
     * @param unityCallbackHandlerName handler for the plugin
     */
    public void loadVideoAd(Context context, final String adUnitId, String unityCallbackHandlerName) {

        // The context must be an Activity or this cast throws ClassCastException.
        mContext = (Activity) context;
        // The global log level is applied here, so setLogLevel only matters if called before this.
        Log.setLogLevel(mLogLevel);
        mUnityCallbackHandlerName = unityCallbackHandlerName;
        mAdUnitId = adUnitId;

        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The SDK instance is created once and reused on later loads until
                    // destroyVideoAd; the Activity passed in later calls is not given to it.
                    if (mRewardedVideoAd == null) {
                        mRewardedVideoAd = new ZaprRewardedVideoAd(mContext);
                    }

                    mRewardedVideoAd.setAdUnitId(adUnitId);

                    mRewardedVideoAd.setTestModeEnabled(mIsTestModeEnabled);

                    mRewardedVideoAd.setZaprRewardedVideoAdEventListener(mVideoAdEventListener);

                    if (mUserInfo != null) {
                        mRewardedVideoAd.setUserInfo(mUserInfo);
                    }

                    if (!TextUtils.isEmpty(mAdServerUrl)) {
                        mRewardedVideoAd.setAdServerUrl(mAdServerUrl);
                    }

                    mRewardedVideoAd.setRequestForPermissionsEnabled(mPermissionRequestEnabled);
                    // The pre-caching flag is applied before loadAd so it governs this request.
                    mRewardedVideoAd.setPreCachingEnabled(mIsPreCachingEnabled);

                    mRewardedVideoAd.enableVideoAdCloseButton(mEnableCloseButton);

                    if (null != mAdStatusListener) {
                        mRewardedVideoAd.setAdStatusListener(mAdStatusListener);
                    }
                    // Loading is the last step so every configured setting is in place first.
                    mRewardedVideoAd.loadAd();
                }
            });

        }
    }

    /**
     * Caches the loaded video ad. This is meant for ad units that disable
     * pre-caching using setPreCachingEnabled.
     */
    public void cacheVideoAd() {
        // Does nothing before the first loadVideoAd, because no ad instance exists yet.
        if (mRewardedVideoAd != null && ((null != mContext))) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardedVideoAd.cacheVideoAd();
                }
            });

        }
    }

    /**
     * Shows the video ad
     */
    public void showVideoAd() {

        // When the ad is not yet loaded the call is silently ignored and no Unity event is sent.
        // The loaded check is read on the calling thread, not the UI thread.
        if (mContext != null && null != mRewardedVideoAd && mRewardedVideoAd.isVideoAdLoaded()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardedVideoAd.showVideoAd();
                }
            });

        }
    }

    /**
     * Clears up and invalidates the ads data
     */
    public void destroyVideoAd() {
        // The reference is cleared after destroy, so a later load creates a new instance.
        if (mContext != null && null != mRewardedVideoAd) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mRewardedVideoAd.destroy();
                    } catch (Exception e) {
                        Log.w(TAG, "Error while destroying Video Ad Instance");
                    }
                    mRewardedVideoAd = null;
                }
            });
        }
    }

    /**
     * Sets the log level
     *
     * @param logLevel one of verbose, debug, info, warn, error or none; anything else means error
     */
    public void setLogLevel(String logLevel) {
        // Empty input keeps the current level, while unknown strings map to error.
        if (!TextUtils.isEmpty(logLevel)) {
            logLevel = logLevel.toLowerCase();
            switch (logLevel) {
                case "verbose": {
                    mLogLevel = Log.LOG_LEVEL.verbose;
                    break;
                }
                case "debug": {
                    mLogLevel = Log.LOG_LEVEL.debug;
                    break;
                }
                case "info": {
                    mLogLevel = Log.LOG_LEVEL.info;
                    break;
                }
                case "warn": {
                    mLogLevel = Log.LOG_LEVEL.warn;
                    break;
                }
                case "error": {
                    mLogLevel = Log.LOG_LEVEL.error;
                    break;
                }
                case "none": {
                    mLogLevel = Log.LOG_LEVEL.none;
                    break;
                }
                default: {
                    mLogLevel = Log.LOG_LEVEL.error;
                    break;
                }
            }
        }

    }

    /**
     * Helper method to sendMessageToUnity callbacks.
     *
     * @param methodName method that has to be executed in Unity script.
     * @param message    message to be sent as part of method execution.
     */
    private void sendMessageToUnity(final String methodName, final String message) {
        // The handler name is checked again inside the runnable because it can be replaced by
        // another load before the post runs.
        if (!TextUtils.isEmpty(mUnityCallbackHandlerName) && !TextUtils.isEmpty(methodName)) {
            try {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(mUnityCallbackHandlerName) && !TextUtils.isEmpty(methodName)) {
                            Log.v(TAG, "methodName :" + methodName + ", message: " + message);
                            // A null message reaches Unity as an empty string.
                            UnityPlayer.UnitySendMessage(mUnityCallbackHandlerName, methodName, (null == message) ? "" : message);
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Error while passing callback to Unity using UnitySendMessage. " + "Method: " + methodName);
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Rewarded video ad event listener
     */
    private ZaprRewardedVideoAdEventListener mVideoAdEventListener = new ZaprRewardedVideoAdEventListener() {
        @Override
        public void onVideoAdRewardGratified(String rewardName, double rewardAmount) {
            // The reward arrives as name and amount separated by " | ", for example "coins |
            // 10.0". The amount uses Java double formatting, so it always has a decimal part.
            sendMessageToUnity("onZaprRewardVideoAdGratified", rewardName + " | " + rewardAmount);
        }

        @Override
        public void onVideoAdError(int errorCode, String errorMessage) {
            sendMessageToUnity("onZaprRewardVideoAdError", errorCode + " : " + errorMessage);
        }

        @Override
        public void onResponseReceived(VideoAdResponse videoAdResponse) {
            // The raw ad markup is forwarded unchanged to Unity, so its size and content are
            // whatever the server returned.
            sendMessageToUnity("onZaprRewardVideoAdResponseReceived", videoAdResponse.adm);
        }

        @Override
        public void onAdReady(VideoAdResponse response, String adUnitId) {
            // The payload is only the ad unit id; the response object is not forwarded.
            sendMessageToUnity("onZaprRewardVideoAdReady", adUnitId);
        }

        @Override
        public void onVideoAdStarted() {
            sendMessageToUnity("onZaprRewardVideoAdStarted", null);
        }

        @Override
        public void onVideoAdClicked() {
            sendMessageToUnity("onZaprRewardVideoAdClicked", null);
        }

        @Override
        public void onVideoAdFinished() {
            sendMessageToUnity("onZaprRewardVideoAdFinished", null);
        }

        @Override
        public void onVideoPlayerClosed() {
            sendMessageToUnity("onZaprRewardVideoPlayerClosed", null);
        }
    };

    /**
     * Rewarded video ad status listener
     */
    private AdStatusListener mAdStatusListener = new AdStatusListener() {
        @Override
        public void adAlreadyLoaded() {
            // This is posted to the UI thread and then posted again by sendMessageToUnity, so
            // delivery is delayed by two UI-loop turns.
            if (null != mContext && null != mRewardedVideoAd && null != mAdStatusListener) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendMessageToUnity("onZaprRewardVideoAdAlreadyLoaded", mAdUnitId);
                    }
                });
            }
        }

        @Override
        public void adRequestBlocked(final int seconds) {
            if (null != mContext && null != mRewardedVideoAd && null != mAdStatusListener) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The payload is seconds and ad unit separated by '|' with no spaces, for
                        // example "30|unitA", unlike the " | " used for rewards.
                        sendMessageToUnity("onZaprRewardVideoAdRequestBlocked", seconds + "|" + mAdUnitId);
                    }
                });
            }
        }
    };
}
