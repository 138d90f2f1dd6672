/*
 * Adapts the Tellalin rewarded-video SDK to MoPub's rewarded-video custom event flow.
 * checkAndInitializeSdk reads credentials and options from the server extras, applies them to the
 * global TellalinAds configuration and creates the listener. loadWithSdkInitialized then caches an
 * ad for a screen name, and showVideo shows that same screen. The inner listener turns each
 * Tellalin callback into the matching MoPubRewardedVideoManager notification and keeps
 * isVideoAvailable in step, which hasVideoAvailable reports. Every notification is keyed by this
 * class and thirdPartyUserid, the value getAdNetworkId returns.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.models.TellalinAdViewConfig;

import java.util.Map;

/**
 * Rewarded-video adapter that configures the Tellalin SDK from MoPub server extras and relays Tellalin
 * ad callbacks to MoPubRewardedVideoManager under thirdPartyUserid.
 */
public class TellalinMoPubCustomRewardedVideo extends CustomEventRewardedVideo implements LifecycleListener {

    public static final String TAG = "TellalinMoPubWrapperVideo";
    public String screenName = "Default";
    /**
     * Written only by the listener: true after a successful cache, false after a failed cache, a
     * failed display, gratification or close.
     */
    public boolean isVideoAvailable;
    /**
     * Starts true and is replaced during init from TELLALIN_DEBUG; it gates the info and debug
     * logs but not the error logs.
     */
    public boolean isDebug = true;
    /**
     * Not reassigned in this class, so every MoPub callback and getAdNetworkId use this fixed
     * value.
     */
    public String thirdPartyUserid = "12345";
    /**
     * Used as the reward label in adGratified; stays empty unless TELLALIN_REWARD_NAME is
     * supplied.
     */
    public String rewardCurrency = "";
    /**
     * Default player skip time; it keeps its previous value when TELLALIN_SKIP_TIME fails to
     * parse.
     */
    public int skipTime = 10;
    /**
     * Created on successful init and passed to both cacheAd and showAd, so callbacks from both
     * reach this adapter.
     */
    public TellalinListener tellalinListener;

    @Override
    public boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        // Lock on the class so concurrent instances do not interleave their TellalinAds global
        // configuration calls.
        synchronized (TellalinMoPubCustomRewardedVideo.class) {
            try {
                // Without the SDK, a configuration failure is reported at once and init returns
                // false.
                if (!MoPubWrapper.isTellalinSDKAvailable()) {
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(TellalinMoPubCustomRewardedVideo.class, thirdPartyUserid, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return false;
                }

                // A version mismatch is only logged; initialization continues.
                if (!MoPubWrapper.isTellalinSDKVersionCompatible()) {
                    Log.e(TAG, "Tellalin MoPub Adapter version mismatch. Adapter may not work properly.");
                }

                String appId = "", secKey = "";

                // When extrasAreValid rejects the map, both values stay empty and the check below
                // fails the request.
                if (MoPubWrapper.extrasAreValid(serverExtras)) {
                    appId = serverExtras.get("TELLALIN_APP_ID");
                    secKey = serverExtras.get("TELLALIN_SEC_KEY");
                }

                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secKey)) {
                    Log.e(TAG, " Invalid Tellalin app details. Abort request");
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(TellalinMoPubCustomRewardedVideo.class, thirdPartyUserid, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return false;
                }

                // Trimming follows the emptiness check, so a whitespace-only value passes that
                // check and reaches TellalinAds as an empty string.
                appId = appId.trim();
                secKey = secKey.trim();

                String userid = "";
                // Missing or empty user id falls back to "12345"; the value goes to TellalinAds, not
                // to the thirdPartyUserid field used as the MoPub id.
                if (serverExtras.containsKey("TELLALIN_THIRD_PARTY_USERID")) {
                    userid = serverExtras.get("TELLALIN_THIRD_PARTY_USERID");
                }

                if (TextUtils.isEmpty(userid)) {
                    userid = "12345";
                }
                userid = userid.trim();


                String debugString = "";
                if (serverExtras.containsKey("TELLALIN_DEBUG")) {
                    debugString = serverExtras.get("TELLALIN_DEBUG");
                }

                // A missing or empty TELLALIN_DEBUG means debug on; otherwise only a
                // case-insensitive "true" enables it, so "TRUE" gives true and "yes" gives false.
                if (TextUtils.isEmpty(debugString)) {
                    debugString = "true";
                }
                debugString = debugString.trim();
                isDebug = debugString.equalsIgnoreCase("true");

                // Without the key, the previous rewardCurrency is kept; a null value stays null
                // because TextUtils.isEmpty skips the trim.
                if (serverExtras.containsKey("TELLALIN_REWARD_NAME")) {
                    rewardCurrency = serverExtras.get("TELLALIN_REWARD_NAME");
                }

                if (!TextUtils.isEmpty(rewardCurrency)) {
                    rewardCurrency = rewardCurrency.trim();
                }

                if (isDebug)
                    Log.i(TAG, "checkAndInitializeSdk ");

                String skipTimeString = "";
                if (serverExtras.containsKey("TELLALIN_SKIP_TIME")) {
                    skipTimeString = serverExtras.get("TELLALIN_SKIP_TIME");
                }

                if (TextUtils.isEmpty(skipTimeString)) {
                    skipTimeString = "10";
                }
                skipTimeString = skipTimeString.trim();

                // A value such as "abc" throws here and is only logged, leaving skipTime at its
                // previous value (10 on a fresh instance); "-5" parses and is used.
                try {
                    skipTime = Integer.parseInt(skipTimeString);
                } catch (Throwable t) {
                    Log.e(TAG, " invalid skip time " + skipTimeString);
                }

                // Every early return happens before these calls, so a rejected request leaves the
                // global TellalinAds configuration unchanged.
                TellalinAds.setTellalinConfig(appId, secKey, launcherActivity);
                TellalinAds.setThirdPartyUserId(userid);
                TellalinAds.Debugging.shouldDebug(launcherActivity, isDebug);

                TellalinAdViewConfig tellalinAdViewConfig = new TellalinAdViewConfig();
                tellalinAdViewConfig.setDefaultSkipTime(skipTime);
                TellalinAds.setAdPlayerViewConfig(tellalinAdViewConfig);

                // A new listener is made on each successful init; as an inner class, it updates
                // this adapter's fields.
                tellalinListener = new TellalinListener();
                MoPubWrapper.initGDPR(serverExtras);

                return true;
            } catch (Throwable t) {
                Log.e(TAG, "Failed to load ad", t);
            }

            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(TellalinMoPubCustomRewardedVideo.class, thirdPartyUserid, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return false;
        }
    }

    /**
     * The load outcome is reported from TellalinListener.adCachingResult, not from this method.
     */
    @Override
    public void loadWithSdkInitialized(Activity launcherActivity, Map<String, Object> launcherPassThroughObject, Map<String, String> tellalinParamsPassthroughObject) throws Exception {
        try {
            if (isDebug)
                Log.i(TAG, "loadWithSdkInitialized ");

            // SCREEN overrides screenName; without it, the name from an earlier load (or
            // "Default") is reused, and showVideo shows that same screen.
            if (tellalinParamsPassthroughObject.containsKey("SCREEN")) {
                screenName = tellalinParamsPassthroughObject.get("SCREEN");
            }

            if (TextUtils.isEmpty(screenName)) {
                screenName = "Default";
            }

            // GDPR state is reapplied before each cache and show call.
            MoPubWrapper.setGDPR();
            TellalinAds.cacheAd(screenName, tellalinListener);
        } catch (Throwable t) {
            Log.e(TAG, "Failed to load Ad", t);
            // Only an exception thrown here reports UNSPECIFIED; a failed cache reports NO_FILL
            // through the listener.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(TellalinMoPubCustomRewardedVideo.class, thirdPartyUserid, MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    public String getAdNetworkId() {
        if (isDebug)
            Log.d(TAG, "get AdNetwork Id");

        return thirdPartyUserid;
    }

    @Override
    public void onInvalidate() {
        if (isDebug)
            Log.d(TAG, "Rewarded video destroyed");
    }

    @Override
    public LifecycleListener getLifecycleListener() {
        return this;
    }

    /**
     * Reflects the last listener callback rather than querying TellalinAds.
     */
    @Override
    public boolean hasVideoAvailable() {
        if (isDebug)
            Log.i(TAG, "Checking video availability ");

        return isVideoAvailable;
    }

    @Override
    public void showVideo() {
        // The display outcome comes from adDisplayedResult; only an exception thrown by showAd is
        // handled here.
        try {
            if (isDebug)
                Log.i(TAG, ("showVideo"));

            MoPubWrapper.setGDPR();
            TellalinAds.showAd(screenName, tellalinListener, null);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to load Ad", e);
            // A show failure is reported through the playback-error callback.
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(TellalinMoPubCustomRewardedVideo.class, thirdPartyUserid, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    /**
     * The lifecycle hooks through onRestart are empty; getLifecycleListener returns this object,
     * so these events arrive and are ignored.
     */
    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    public class TellalinListener implements TellalinAds.TellalinAdDelegate {

        public TellalinListener() {

        }

        @Override
        public void adCachingResult(String adid, boolean isAdCached, double errorCode, String errorDescription) {
            if (isDebug)
                Log.i(TAG, isAdCached ? "Ad caching completed" : ("Ad caching failed " + errorDescription));

            // A successful cache enables hasVideoAvailable and signals load success; any failure
            // maps to NO_FILL, whatever errorCode holds.
            if (isAdCached) {
                isVideoAvailable = true;
                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(TellalinMoPubCustomRewardedVideo.class, thirdPartyUserid);
            } else {
                isVideoAvailable = false;
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(TellalinMoPubCustomRewardedVideo.class, thirdPartyUserid, MoPubErrorCode.NO_FILL);
            }
        }

        @Override
        public void adDisplayedResult(String adid, boolean isAdDisplayed, String errorDescription) {
            if (isDebug)
                Log.i(TAG, isAdDisplayed ? "Ad displayed" : ("Ad failed to show " + errorDescription));

            if (isAdDisplayed) {
                // A successful display only reports the start; availability stays true until
                // gratification or close.
                MoPubRewardedVideoManager.onRewardedVideoStarted(TellalinMoPubCustomRewardedVideo.class, thirdPartyUserid);
            } else {
                // A failed display clears availability and reports a playback error to MoPub.
                isVideoAvailable = false;
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(TellalinMoPubCustomRewardedVideo.class, thirdPartyUserid, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
            }
        }

        @Override
        public void adGratified(String adid, double ecpm) {
            if (isDebug)
                Log.i(TAG, ("Ad gratified"));

            // Availability is cleared even when no reward is sent.
            isVideoAvailable = false;
            // The reward amount is ecpm cut to an int: 2.9 gives 2, 0.5 passes the check but
            // rewards 0, and 0 or less sends no completion.
            if (ecpm > 0) {
                MoPubReward mopubReward = MoPubReward.success(rewardCurrency, (int) ecpm);
                MoPubRewardedVideoManager.onRewardedVideoCompleted(TellalinMoPubCustomRewardedVideo.class, thirdPartyUserid, mopubReward);
            }
        }

        @Override
        public void adClicked(String adid) {
            if (isDebug)
                Log.i(TAG, ("Ad clicked"));

            MoPubRewardedVideoManager.onRewardedVideoClicked(TellalinMoPubCustomRewardedVideo.class, thirdPartyUserid);
        }

        @Override
        public void adClosed(String adid, boolean closedAfterGratification) {

            if (isDebug) {
                Log.i(TAG, closedAfterGratification ? "Ad completed" : "Ad skipped");
                Log.i(TAG, ("Ad closed"));
            }

            // Every close, whether skipped or after a reward, clears availability, so a new cache
            // is needed before hasVideoAvailable is true again.
            isVideoAvailable = false;
            MoPubRewardedVideoManager.onRewardedVideoClosed(TellalinMoPubCustomRewardedVideo.class, thirdPartyUserid);
        }

    }
}
