/*
 * Adapts MoPub's native ad request to the Tellalin SDK. loadNativeAd checks the context and
 * credentials, parses the screen names, configures the SDK and GDPR state, and requests an ad for
 * the first screen. After that, adFailed moves the count index to the next screen, and adReady
 * wraps the returned ad for MoPub. The static adMap in TellalinMoPubVideoNativeAd is shared by all
 * instances. While it holds an entry, new loads and deliveries are refused, and onInvalidate,
 * adClosed and destroyAd destroy its entries and clear it.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.NativeErrorCode;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Native adapter that tries each comma-separated screen in order until one returns an ad; live ads
 * are tracked in the static TellalinMoPubVideoNativeAd.adMap.
 */
public class TellalinMoPubCustomEventNative extends CustomEventNative implements TellalinAds.NativeAdsDelegate {

    public static final String TAG = "TellalinMoPubWrapperNative";
    /**
     * Assigned only after validation passes; the SDK callbacks call it without a null check.
     */
    public CustomEventNativeListener customEventNativeListener = null;
    /**
     * Survives between loads: if a later SCREEN extra is missing or empty, the list from the
     * earlier load is reused.
     */
    public List<String> screenNames = new ArrayList<>();
    /**
     * isInvalidated is set by onInvalidate and is not cleared by loadNativeAd, so an invalidated
     * instance drops any later ad.
     */
    public boolean isDebug = true,isInvalidated = false;
    /**
     * Index in screenNames of the screen currently requested; each load resets it to 0.
     */
    public int count  = 0;

    @Override
    public void loadNativeAd(final Context context, final CustomEventNativeListener customEventNativeListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        Log.d(TAG, "loadNativeAd");
        try{

            if(MoPubWrapper.isTellalinSDKAvailable()){
                if(!MoPubWrapper.isTellalinSDKVersionCompatible()){
                    Log.e(TAG, "Tellalin MoPub Adapter version mismatch. Adapter may not work properly.");
                }
                if (!(context instanceof Activity)) {
                    Log.e(TAG, " Invalid Activity context, Abort request");
                    customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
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
                    customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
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
                    String screenName = serverExtras.get("SCREEN");
                    if (!TextUtils.isEmpty(screenName)) {
                        // Parts are trimmed, so "a, b" asks for "b".
                        screenNames = new ArrayList<>();
                        // split drops trailing empty strings, so "a,b," yields two entries, but
                        // "a,,b" keeps an empty middle entry, which is requested as an empty
                        // screen name.
                        for (String part : Arrays.asList(screenName.split(","))) {
                            screenNames.add(part.trim());
                        }
                    }
                }
                // Empty when no usable SCREEN was ever given, or when the value splits to nothing,
                // as ",," does.
                if (screenNames.isEmpty()) {
                    Log.e(TAG, " Invalid Tellalin app details.invalid Screen");
                    customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                    return;
                }

                if (isDebug)
                    Log.i(TAG, "loadNativeAd ");

                this.customEventNativeListener = customEventNativeListener;
                // Resetting to 0 makes each load try the screens from the first one.
                count = 0;
                TellalinAds.setTellalinConfig(appID, secKey, (Activity)context );
                TellalinAds.setThirdPartyUserId(userID);
                TellalinAds.Debugging.shouldDebug(context, isDebug);
                MoPubWrapper.initGDPR(serverExtras);
                MoPubWrapper.setGDPR();
                // Only one native ad is tracked at a time across all instances. While one is live,
                // a new load fails with NETWORK_INVALID_STATE and no request is sent.
                if (TellalinMoPubVideoNativeAd.adMap.size() > 0) {
                    if (isDebug)
                        Log.i(TAG, "ad already showing ");

                    customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                }
                else {
                    TellalinAds.requestNativeAd(screenNames.get(count), this);
                }
                return;
            }
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }catch (Throwable e){
            Log.e(TAG, "Failed to load Ad", e);
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }

    }

    @Override
    public void onInvalidate() {
        super.onInvalidate();
        isInvalidated = true;
        Log.d(TAG, "destroy " + TellalinMoPubVideoNativeAd.adMap.size());
        if (TellalinMoPubVideoNativeAd.adMap.size() > 0) {
            // Iterating over a copy of the values lets the loop finish even if destroy modifies
            // adMap.
            for (TellalinMoPubVideoNativeAd item : new ArrayList<>(TellalinMoPubVideoNativeAd.adMap.values())) {
                if(item!=null)
                item.destroy();
            }
            TellalinMoPubVideoNativeAd.adMap.clear();
        }

    }

    @Override
    public void adReady(String screen, TellalinNativeAd tellalinNativeAd) {
        try{
            Log.d(TAG, "ad loaded check show " + TellalinMoPubVideoNativeAd.adMap.size());
            // Drops the ad when another is already tracked (reporting a failure) or this event was
            // invalidated (silently).
            if(TellalinMoPubVideoNativeAd.adMap.size() == 0&&!isInvalidated) {
                Log.d(TAG, "ad loaded");
                // Wraps the SDK ad in the MoPub-facing native ad before reporting it. Nothing is
                // added to adMap here.
                TellalinMoPubVideoNativeAd videoNativeAd = new TellalinMoPubVideoNativeAd();
                videoNativeAd.setTellalinNativeAd(tellalinNativeAd);
                customEventNativeListener.onNativeAdLoaded(videoNativeAd);
            } else if (!isInvalidated) {
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
            }
        }catch (Throwable e){
            // Any exception while wrapping or reporting becomes EMPTY_AD_RESPONSE.
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.EMPTY_AD_RESPONSE);
        }
    }

    @Override
    public void adFailed(String screen, String error) {
        Log.d(TAG, error);

        // fall back to the next configured screen, if any
        if (count + 1 < screenNames.size()) {
            count++;
            TellalinAds.requestNativeAd(screenNames.get(count), this);
        } else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.EMPTY_AD_RESPONSE);
        }

    }

    @Override
    public void adClosed(String screen, boolean success) {
        Log.d(TAG, "ad closed " + TellalinMoPubVideoNativeAd.adMap.size());
        if (TellalinMoPubVideoNativeAd.adMap.size() > 0) {
            // Looks up the entry keyed by the closing screen and then clears the whole map. Only
            // that one entry is destroyed.
            TellalinMoPubVideoNativeAd item = TellalinMoPubVideoNativeAd.adMap.get(screen);
            TellalinMoPubVideoNativeAd.adMap.clear();
            if(item!=null)
                item.destroy();
        }
    }

    /**
     * Static form of the cleanup in onInvalidate. It leaves every instance's isInvalidated flag
     * untouched and needs no adapter instance to call.
     */
    public static void destroyAd(){
        Log.d(TAG, "destroy force" + TellalinMoPubVideoNativeAd.adMap.size());
        if (TellalinMoPubVideoNativeAd.adMap.size() > 0) {
            for (TellalinMoPubVideoNativeAd item : new ArrayList<>(TellalinMoPubVideoNativeAd.adMap.values())) {
                if(item!=null)
                    item.destroy();
            }
            TellalinMoPubVideoNativeAd.adMap.clear();
        }
    }



}
