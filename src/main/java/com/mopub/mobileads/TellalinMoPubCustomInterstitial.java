/*
 * Adapts MoPub's interstitial request to the Tellalin SDK in two steps. loadInterstitial checks
 * the context and credentials, configures the SDK and GDPR state, and calls TellalinAds.cacheAd
 * for the chosen screen; adCachingResult then reports loaded or no fill. showInterstitial resends
 * consent and calls showAd on the same screen. adDisplayedResult, adClicked and adClosed forward
 * display, click and dismissal to the stored listener. showInterstitial depends on the screenName
 * and listener kept from the load.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tellalin.TellalinAds;

import java.util.Map;

public class TellalinMoPubCustomInterstitial extends CustomEventInterstitial implements TellalinAds.TellalinAdDelegate {

    public final String TAG = "TellalinMoPubWrapperInter";
    /**
     * Assigned only after a load passes validation; showInterstitial and every SDK callback read
     * it.
     */
    public CustomEventInterstitialListener customEventInterstitialListener = null;
    /**
     * Shared by load and show. A later load with no SCREEN key keeps the previous value, and an
     * empty SCREEN resets it to "Default".
     */
    public String screenName = "Default";
    public boolean isDebug = true;

    @Override
    public void loadInterstitial(final Context context, final CustomEventInterstitialListener interstitialCallback, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        // A null context fails early, outside the try block, with NETWORK_INVALID_STATE instead of
        // the configuration error used below.
        if (context == null) {
            interstitialCallback.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
            return;
        }

        try {
            if(MoPubWrapper.isTellalinSDKAvailable()){
                if(!MoPubWrapper.isTellalinSDKVersionCompatible()){
                    Log.e(TAG, "Tellalin MoPub Adapter version mismatch. Adapter may not work properly.");
                }
                if (!(context instanceof Activity)) {
                    Log.e(TAG, " Invalid Activity context, Abort request");
                    interstitialCallback.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return;
                }


                String appID = "";
                String secKey = "";
                if(MoPubWrapper.extrasAreValid(serverExtras)){
                    appID = serverExtras.get("TELLALIN_APP_ID");
                    secKey = serverExtras.get("TELLALIN_SEC_KEY");
                }

                if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(secKey)) {
                    Log.e(TAG, " Invalid Tellalin app details. Abort request");
                    if (interstitialCallback != null)
                        interstitialCallback.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return;
                }

                appID = appID.trim();
                secKey = secKey.trim();

                String userID="";
                if(serverExtras.containsKey("TELLALIN_THIRD_PARTY_USERID")){
                    userID = serverExtras.get("TELLALIN_THIRD_PARTY_USERID");
                }
                userID = TextUtils.isEmpty(userID)?"12345":userID;
                userID = userID.trim();

                String dummy="";
                if(serverExtras.containsKey("TELLALIN_DEBUG")){
                    dummy = serverExtras.get("TELLALIN_DEBUG");
                }

                dummy =  TextUtils.isEmpty(dummy)?"true":dummy;
                isDebug =dummy.trim().equalsIgnoreCase("true");

                if (serverExtras.containsKey("SCREEN")) {
                    screenName = serverExtras.get("SCREEN");
                }
                if (TextUtils.isEmpty(screenName)) {
                    screenName = "Default";
                }

                if (isDebug)
                    Log.i(TAG, "loadInterstitial ");

                this.customEventInterstitialListener = interstitialCallback;
                TellalinAds.setTellalinConfig(appID, secKey, (Activity) context);
                TellalinAds.setThirdPartyUserId(userID);
                TellalinAds.Debugging.shouldDebug(context, isDebug);

                MoPubWrapper.initGDPR(serverExtras);
                MoPubWrapper.setGDPR();
                // Only caches the ad. Display happens later in showInterstitial, on the same
                // screenName.
                TellalinAds.cacheAd(screenName, this);

                return;
            }

            if (interstitialCallback != null)
                interstitialCallback.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);   
        } catch (Throwable e) {
            Log.e(TAG, "Failed to load Ad", e);
            if (interstitialCallback != null)
                interstitialCallback.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);

        }

    }

    @Override
    public void showInterstitial() {
        try {
            if (isDebug)
                Log.i(TAG, "showInterstitial ");

            // Consent is sent again before showing, using the isGDPRApplicable flag left by the
            // most recent initGDPR call from any adapter.
            MoPubWrapper.setGDPR();
            // No banner view is passed for an interstitial. The outcome comes back through
            // adDisplayedResult.
            TellalinAds.showAd(screenName, this, null);


        } catch (Throwable e) {
            Log.e(TAG, "Failed to load Ad", e);
            // Only an exception thrown directly by these calls lands here, and it is reported as
            // UNSPECIFIED.
            if (customEventInterstitialListener != null)
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }


    /**
     * Releases nothing: screenName and the listener stay set.
     */
    @Override
    public void onInvalidate() {

    }


    @Override
    public void adClicked(String offerid) {

        if (isDebug)
            Log.i(TAG, "Ad clicked");

        customEventInterstitialListener.onInterstitialClicked();

    }

    @Override
    public void adClosed(String offerid, boolean isCompleted) {

        if (isDebug) {
            Log.i(TAG, isCompleted ? "Ad completed" : "Ad skipped");
            Log.i(TAG, "Ad closed");
        }
        // Dismissal is reported whether the ad completed or was skipped.
        customEventInterstitialListener.onInterstitialDismissed();

    }

    /**
     * Gratification is only logged; no reward is passed on to MoPub.
     */
    @Override
    public void adGratified(String offerid, double points) {

        if (isDebug) {
            Log.i(TAG, "Ad gratified");
        }

    }

    @Override
    public void adCachingResult(String offerId, boolean isSuccess, double gratificationValue, String error) {

        if (isDebug)
            Log.i(TAG, isSuccess ? "Ad caching completed" : "Ad caching failed " + error);

        // A caching failure is reported to MoPub as NETWORK_NO_FILL.
        if (isSuccess)
            customEventInterstitialListener.onInterstitialLoaded();
        else
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }

    @Override
    public void adDisplayedResult(String offerId, boolean isSuccess, String error) {

        if (isDebug)
            Log.i(TAG, isSuccess ? "Ad displayed" : "Ad failed to show " + error);

        // A failed display is reported to MoPub as a failure.
        if (isSuccess)
            customEventInterstitialListener.onInterstitialShown();
        else
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
    }
}
