/*
 * Bridges AdMob native custom events to Tellalin, falling back across several screens.
 * requestNativeAd validates the config, splits SCREEN into screenNames, sets audio and consent,
 * and requests a native ad for the first name. Each adFailed moves count to the next name until
 * the list runs out. A ready ad is wrapped in a TellalinCustomNativeMapper and handed to AdMob,
 * and that mapper is kept so onDestroy can destroy the underlying ad.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class TellalinCustomNative implements CustomEventNative, TellalinAds.NativeAdsDelegate {
    public static final String TAG = TellalinCustomNative.class.getSimpleName();
    public Context context;
    public CustomEventNativeListener customEventNativeListener;
    public TellalinCustomNativeMapper tellalinCustomNativeMapper;
    /**
     * Filled by requestNativeAd; count indexes the name currently being requested.
     */
    public List<String> screenNames = new ArrayList<>();
    public boolean isDebug = true;
    public int count = 0;

    @Override
    public void requestNativeAd(Context context, CustomEventNativeListener customEventNativeListener
            , String string, NativeMediationAdRequest mediationAdRequest, Bundle bundle) {
        try {
            // Unlike banner and interstitial, parameters are checked on every request, even after
            // the SDK is initialized.
            if (!AdMobWrapper.checkParameters(context, string)) {
                if (customEventNativeListener != null) {
                    customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
                return;
            }

            if (isDebug)
                Log.i(TAG, "Request Native Ad from wrapper");
            try {
                if (!TextUtils.isEmpty(string)) {
                    JSONObject jsonObject = new JSONObject(string);
                    String screenId = jsonObject.optString("SCREEN", "");
                    if (!TextUtils.isEmpty(screenId)) {
                        // For example, SCREEN "a, b,,c" gives a, b and c: empty pieces are skipped
                        // and the rest are trimmed.
                        String[] screenIds = screenId.split(",");
                        if (screenIds.length > 0) {
                            for (String id : screenIds) {
                                if (!TextUtils.isEmpty(id)) {
                                    screenNames.add(id.trim());
                                }
                            }
                        }
                    }
                    // GDPR is not read here; setGDPR uses whatever a banner or interstitial
                    // request last stored.
                    isDebug = jsonObject.optBoolean("DBG", true);
                }
            } catch (Throwable throwable) {
                if (isDebug) {
                    Log.e(TAG, " Failed to parse server parameters");
                }
            }

            // With no usable screen name the request fails before any Tellalin call.
            if (screenNames.isEmpty()) {
                if (isDebug) {
                    Log.e(TAG, " Invalid screenIds. Abort request");
                }
                if (customEventNativeListener != null) {
                    customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
                return;
            }
            // Restarts the fallback at the first screen name.
            count = 0;
            this.customEventNativeListener = customEventNativeListener;
            TellalinAdViewConfig tellalinAdViewConfig = new TellalinAdViewConfig();
            // A muted request turns the ad's audio off.
            tellalinAdViewConfig.setAudioEnabled(!mediationAdRequest.isAdMuted());
            TellalinAds.setAdPlayerViewConfig(tellalinAdViewConfig);
            TellalinAds.Debugging.shouldDebug(context, isDebug);
            this.context = context;
            AdMobWrapper.setGDPR(context);
            TellalinAds.requestNativeAd(screenNames.get(count), this);
        } catch (Throwable throwable) {
            if (isDebug) {
                Log.e(TAG, "Failed to load Native Ad", throwable);
            }
            if (customEventNativeListener != null) {
                customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (isDebug)
            Log.d(TAG, "destroy");
        // The mapper is cleared only when it holds an ad to destroy.
        if (tellalinCustomNativeMapper != null) {
            TellalinNativeAd tellalinNativeAd = tellalinCustomNativeMapper.tellalinNativeAd;
            if (tellalinNativeAd != null) {
                tellalinNativeAd.destroy();
                tellalinCustomNativeMapper = null;
            }
        }
    }

    @Override
    public void onPause() {
        if (isDebug)
            Log.d(TAG, "pause");
    }

    @Override
    public void onResume() {
        if (isDebug)
            Log.d(TAG, "resume");
    }

    @Override
    public void adClosed(String screenName, boolean completed) {
        if (isDebug) {
            Log.d(TAG, "ad closed ");
        }
    }

    @Override
    public void adFailed(String screenName, String error) {
        if (isDebug) {
            Log.d(TAG, error);
        }
        // Fall back to the next configured screen, if any
        if (count + 1 < screenNames.size()) {
            // With names a and b, a failure on a (count 0) requests b; a failure on b finds 2 < 2
            // false and reports NO_FILL.
            ++count;
            TellalinAds.requestNativeAd(screenNames.get(count), this);
        } else {
            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    @Override
    public void adReady(String screenName, TellalinNativeAd tellalinNativeAd) {
        try {
            // Startup gate as in the other events: an ad arriving while the flag is set is
            // destroyed and reported as NO_FILL instead of being shown.
            if (AdMobWrapper.isSDKInitializing) {
                if (AdMobWrapper.isSDKInitialized()) {
                    AdMobWrapper.isSDKInitializing = false;
                }
                if (isDebug) {
                    Log.d(TAG, "Destroy stale native ad");
                }
                if (tellalinNativeAd != null) {
                    tellalinNativeAd.destroy();
                }
                customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                return;
            }
            if (isDebug) {
                Log.d(TAG, "ad loaded");
            }
            // Kept in a field so onDestroy can destroy this ad later; if the mapper constructor
            // throws, the catch reports INTERNAL_ERROR.
            tellalinCustomNativeMapper = new TellalinCustomNativeMapper(context, tellalinNativeAd);
            customEventNativeListener.onAdLoaded(tellalinCustomNativeMapper);

        } catch (Throwable throwable) {
            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        }
    }
}
