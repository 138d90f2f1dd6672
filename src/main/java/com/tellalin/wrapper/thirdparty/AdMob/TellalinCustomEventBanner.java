/*
 * Bridges AdMob banner mediation to Tellalin. requestBannerAd checks or skips the shared
 * AdMobWrapper config, reads the screen, debug and GDPR values from the server JSON, sizes a fresh
 * TellalinBannerView and asks Tellalin to show an ad into it. Tellalin answers through the
 * BannerAdDelegate callbacks, and load, failure and click results go to the stored AdMob listener,
 * mostly posted to the main looper. The view is owned here and released through destroyBanner,
 * either on failure or when AdMob calls onDestroy.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.banners.TellalinBannerView;

import org.json.JSONObject;

public class TellalinCustomEventBanner implements CustomEventBanner, TellalinAds.BannerAdDelegate {

    public final String TAG = TellalinCustomEventBanner.class.getSimpleName();
    /**
     * Created anew for each request and set to null once destroyed, so a second destroyBanner call
     * does nothing.
     */
    public TellalinBannerView tellalinBannerView;
    public CustomEventBannerListener bannerListener = null;
    public String screenId = "Default";
    /**
     * Starts true, so logging before this request's DBG flag is parsed is always on; after parsing
     * it follows DBG.
     */
    public boolean isDebug = true;
    /**
     * Guards onAdLoaded so that repeated successful display results from the same view report
     * loaded only once; it is reset just before each showAd.
     */
    public boolean isBannerLoaded = false;

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String string,
                                AdSize size, MediationAdRequest mediationAdRequest, Bundle bundle) {
        try {
            // Parameters are checked only while the SDK holds no ad networks; once it does,
            // short-circuit skips checkParameters, so appId and secKey keep their earlier values
            // and bad JSON no longer aborts the request here.
            if (!AdMobWrapper.isSDKInitialized() && !AdMobWrapper.checkParameters(context, string)) {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
                return;
            }
            if (isDebug)
                Log.i(TAG, "Request Banner from wrapper :" + this.toString());
            try {
                if (!TextUtils.isEmpty(string)) {
                    JSONObject jsonObject = new JSONObject(string);
                    // A missing SCREEN gives an empty id, which is still passed to showAd; if
                    // parsing throws, whatever was set before the exception stays.
                    screenId = jsonObject.optString("SCREEN", "").trim();
                    isDebug = jsonObject.optBoolean("DBG", true);
                    // Written to shared state that AdMobWrapper.setGDPR reads, so it has to be set
                    // before the setGDPR call below.
                    AdMobWrapper.isGDPRApplicable = jsonObject.optBoolean("GDPR", false);
                }
            } catch (Throwable throwable) {
                if (isDebug) {
                    Log.e(TAG, " Failed to parse server parameters");
                }
            }

            bannerListener = listener;
            TellalinAds.Debugging.shouldDebug(context, isDebug);
            tellalinBannerView = new TellalinBannerView(context);

            // -1 is RelativeLayout's MATCH_PARENT, used for FULL_WIDTH banners; a 320x50 request
            // at density 2.0 becomes 640x100 pixels.
            int width = -1;
            int height;

            if (size.getWidth() != AdSize.FULL_WIDTH)
                width = dpToPx(context, size.getWidth());
            // AUTO_HEIGHT falls back to a fixed 50dp height.
            if (size.getHeight() == AdSize.AUTO_HEIGHT)
                height = dpToPx(context, 50);
            else
                height = dpToPx(context, size.getHeight());


            RelativeLayout.LayoutParams params = new
                    RelativeLayout.LayoutParams(width, height);

            tellalinBannerView.setLayoutParams(params);
            // Consent is pushed before showAd so the request carries the current GDPR state.
            AdMobWrapper.setGDPR(context);
            isBannerLoaded = false;
            // The outcome comes back asynchronously through adDisplayedResult.
            TellalinAds.showAd(screenId, this, tellalinBannerView);

        } catch (Throwable throwable) {
            if (isDebug) {
                Log.e(TAG, "Failed to load banner", throwable);
            }
            // The listener is told first, then the partly built view is released.
            if (listener != null)
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            destroyBanner();
        }
    }

    /**
     * Releases the Tellalin view and clears the field; once it is null, later calls do nothing.
     */
    private void destroyBanner() {
        if (tellalinBannerView != null) {
            if (isDebug) {
                Log.i(TAG, " Destroy banner ad");
            }
            TellalinAds.destroyBanner(tellalinBannerView);
            tellalinBannerView = null;
        }
    }


    @Override
    public void onDestroy() {
        if (isDebug) {
            Log.i(TAG, " Destroy called");
        }
        destroyBanner();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void adGratified(String s, double v) {

    }

    @Override
    public void adClosed(String s, boolean b) {

    }

    @Override
    public void adClicked(String s) {
        if (isDebug)
            Log.i(TAG, " Banner clicked" + s);
        // The click is forwarded on the main looper.
        if (null != bannerListener) {
            //noinspection ConstantConditions
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bannerListener.onAdClicked();
                }
            });

        }
    }

    @Override
    public void adDisplayedResult(final String s, final boolean success, final String errorMessage) {
        // Startup gate: while the shared flag is set, each display result is dropped, the banner
        // destroyed and NO_FILL reported. The flag is cleared only once the SDK reports ad
        // networks.
        if (AdMobWrapper.isSDKInitializing) {
            if (AdMobWrapper.isSDKInitialized()) {
                AdMobWrapper.isSDKInitializing = false;
            }
            if (isDebug) {
                Log.d(TAG, "TELLALIN SDK was initializing.Ignoring Ad request");
            }
            destroyBanner();
            bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            return;
        }

        if (bannerListener != null) {
            //noinspection ConstantConditions
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The runnable reads tellalinBannerView when it runs on the main thread, not
                    // when the callback arrives.
                    if (success) {
                        if (!isBannerLoaded) {
                            if (isDebug)
                                Log.i(TAG, " Banner loaded");
                            isBannerLoaded = true;
                            bannerListener.onAdLoaded(tellalinBannerView);
                        }
                    } else {
                        if (isDebug)
                            Log.i(TAG, " Banner load failed " + errorMessage);
                        // Failure is reported before the view is destroyed.
                        bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                        destroyBanner();
                    }
                }
            });
        }
    }

    @Override
    public void bannerResized(String s) {

    }

    @Override
    public void bannerExpanded(String s) {

    }

    @Override
    public void bannerCollapsed(String s) {

    }

    @Override
    public void adCachingResult(String s, boolean b, double v, String s1) {

    }

    /**
     * Converts dp to whole pixels with the display metrics: 50dp at density 2.75 gives 137.5,
     * truncated to 137. Results below 1 are raised to 1, a missing WindowManager returns -1, and
     * any exception returns the dp value unconverted.
     */
    private int dpToPx(Context context, int size) {
        int value = 0;
        float dp = 0.0f;
        try {
            DisplayMetrics regionLog = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);

            if (windowManager == null) {
                return -1;
            }

            windowManager.getDefaultDisplay().getMetrics(regionLog);
            dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, regionLog);

            if (dp < 1) {
                dp = 1.0f;
            }

            value = (int) dp;
        } catch (Throwable e) {
            if (isDebug)
                Log.e(TAG, "Failed to get dptopx", e);
            return size;
        }

        return value;
    }

}
