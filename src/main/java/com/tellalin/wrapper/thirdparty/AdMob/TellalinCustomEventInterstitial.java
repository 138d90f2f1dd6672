/*
 * Bridges AdMob interstitial mediation to Tellalin in two steps: requestInterstitialAd reads the
 * server JSON and asks Tellalin to cache an ad for the screen, and showInterstitial later shows
 * that cached ad. Tellalin reports through the TellalinAdDelegate callbacks. Caching maps to
 * loaded or failed, display maps to opened or closed, and clicks and closes are forwarded, each
 * posted to the main looper for the AdMob listener. The context and screen id saved at request
 * time are reused at show time, so showInterstitial relies on an earlier request.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.tellalin.TellalinAds;

import org.json.JSONObject;

public class TellalinCustomEventInterstitial implements CustomEventInterstitial,
        TellalinAds.TellalinAdDelegate {

    public final String TAG = TellalinCustomEventInterstitial.class.getSimpleName();

    /**
     * Assigned only after parameters pass; callbacks arriving before that see null and forward
     * nothing.
     */
    public CustomEventInterstitialListener interstitialListener = null;
    public String screenId = "Default";
    public boolean isDebug = true;
    /**
     * Kept from the request so showInterstitial can run setGDPR again with it.
     */
    public Context context;

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String string,
                                      MediationAdRequest mediationAdRequest, Bundle bundle) {
        try {
            // Same gate as the banner: once ad networks are loaded, the JSON is not checked here.
            if (!AdMobWrapper.isSDKInitialized() && !AdMobWrapper.checkParameters(context, string)) {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
                return;
            }

            if (isDebug)
                Log.i(TAG, "Request Interstitial from wrapper");

            try {
                if (!TextUtils.isEmpty(string)) {
                    JSONObject jsonObject = new JSONObject(string);
                    screenId = jsonObject.optString("SCREEN", "").trim();
                    isDebug = jsonObject.optBoolean("DBG", true);
                    // Must come before setGDPR below, which reads this shared flag.
                    AdMobWrapper.isGDPRApplicable = jsonObject.optBoolean("GDPR", false);
                }
            } catch (Throwable throwable) {
                if (isDebug) {
                    Log.e(TAG, " Failed to parse server parameters");
                }
            }

            interstitialListener = listener;
            TellalinAds.Debugging.shouldDebug(context, isDebug);
            this.context = context;
            AdMobWrapper.setGDPR(context);

            // Only caches; the result arrives in adCachingResult, and nothing is shown until
            // showInterstitial.
            TellalinAds.cacheAd(screenId, this);
        } catch (Throwable throwable) {
            if (isDebug) {
                Log.e(TAG, "Failed to load interstitial", throwable);
            }
            if (listener != null)
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }


    @Override
    public void showInterstitial() {
        try {
            if (isDebug)
                Log.i(TAG, "Show Interstitial from wrapper");
            // Consent is sent again at show time, using the GDPR flag last written by any banner
            // or interstitial request.
            AdMobWrapper.setGDPR(context);

            // A null view lets Tellalin present the ad itself, full screen.
            TellalinAds.showAd(screenId, this, null);
        } catch (Throwable throwable) {
            if (isDebug) {
                Log.e(TAG, "Failed to load interstitial", throwable);
            }
            // A failure while showing is reported to AdMob as a load failure.
            if (interstitialListener != null)
                interstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void adGratified(String s, double v) {

        if (isDebug) {
            Log.i(TAG, "Ad Gratified");
        }

    }

    @Override
    public void adClosed(String s, boolean b) {

        // The completed flag only changes the log line; AdMob is told the ad closed either way.
        if (isDebug) {
            Log.i(TAG, b ? "Ad completed" : "Ad skipped");
            Log.i(TAG, "Ad closed");
        }
        if (interstitialListener != null) {
            //noinspection ConstantConditions
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdClosed();
                }
            });
        }
    }

    @Override
    public void adClicked(String s) {

        if (isDebug) {
            Log.i(TAG, "Ad clicked");
        }
        if (interstitialListener != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            //noinspection ConstantConditions
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdClicked();
                }
            });
        }
    }

    @Override
    public void adDisplayedResult(String s, final boolean displayed, final String errorMessage) {
        if (isDebug) {
            Log.i(TAG, displayed ? "Ad displayed" : "Ad failed to show " + errorMessage);
        }

        if (interstitialListener != null) {
            //noinspection ConstantConditions
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {


                    // A failed display is reported as closed so AdMob can move on.
                    if (displayed) {
                        interstitialListener.onAdOpened();
                    } else {
                        interstitialListener.onAdClosed();
                    }
                }
            });
        }
    }

    @Override
    public void adCachingResult(String s, final boolean success, double v, final String errorMessage) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // Same startup gate as the banner: while the flag is set, the cached result is dropped and
        // NO_FILL is posted to the main looper. The flag clears once the SDK holds ad networks.
        if (AdMobWrapper.isSDKInitializing) {
            if (AdMobWrapper.isSDKInitialized()) {
                AdMobWrapper.isSDKInitializing = false;
            }
            if (isDebug) {
                Log.d(TAG, "TELLALIN SDK was initializing.Ignoring Ad request");
            }
            if (interstitialListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        interstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                });
            }
            return;
        }

        // The log picks its message from errorMessage, but the listener follows success.
        if (isDebug)
            Log.i(TAG, TextUtils.isEmpty(errorMessage) ? "Ad caching completed" : "Ad caching failed " + errorMessage);

        if (interstitialListener != null) {
            //noinspection ConstantConditions

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        interstitialListener.onAdLoaded();
                    } else
                        interstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
        }
    }
}
