/*
 * Adapts a set of ad managers to the AdNetwork interface. initNetwork must run first, with an
 * Activity context and valid extras; it builds one manager each for video, interstitial and banner
 * ads and sets isInitialized. After that, cacheAd, showAd and loadBannerAd post work to that
 * Activity's UI thread and route it by adConfig.adFormat, while isAdCached and
 * notifyCachingTimeout call the managers directly. The stored context, the three managers and the
 * parsed reward amount are the state these calls share.
 */
package com.tellalin.AdMob;

import a.a.a.a_2;
import a.a.a.b;
import a.a.a.d;
import a.a.e.h.c;
import a.a.e.n.e;

import android.app.Activity;
import android.content.Context;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;

public class TellalinIntAdMobNetwork implements AdNetwork {


    public static final String TAG = TellalinIntAdMobNetwork.class.getName();

    /**
     * All three managers are created together in initNetwork and stay null until it succeeds.
     */
    public d adMobVideoAdManager;
    public b adMobInterstitialManager;
    public a_2 adMobBannerManager;
    public Context context = null;
    public a.a.e.e.a_2 adNetworkInfo;
    public boolean isInitialized = false;

    /**
     * Returned by getAdVC for rewarded configs; stays 0 when the "amount" extra is absent or does
     * not parse.
     */
    public double amount = 0;
    /**
     * Extras key for a test device id; when the key is missing, null is passed to each manager.
     */
    public static final String TEST_DEVICE_ID = "TestDeviceId";

    /**
     * Setup goes ahead only with a non-null info object whose b() is non-null, since initNetwork
     * reads every extra through b().
     */
    private boolean extrasAreValid(a.a.e.e.a_2 adNetworkInfo) {

        if (adNetworkInfo != null && adNetworkInfo.b() != null)
            return true;
        else
            return false;
    }

    /**
     * Catching Throwable also turns a NoClassDefFoundError into false, so a build without the
     * Google Mobile Ads classes skips setup instead of crashing.
     */
    private boolean sdkEnabled() {
        try {
            Class.forName("com.google.android.gms.ads.AdRequest");
            Class.forName("com.google.android.gms.ads.AdListener");
            Class.forName("com.google.android.gms.ads.InterstitialAd");
            return true;
        } catch (Throwable e) {
            a.a.e.i.a_2.b(TAG + " SDK not found");
            return false;
        }
    }

    @Override
    public void adClosed(AdConfig adConfig) {

    }

    @Override
    public void showAd(final AdConfig adConfig, final a.a.e.n.c<String> delegate) {
        // Before initNetwork stores a context, the cast yields null, runOnUiThread throws and the
        // catch reports failure; exceptions raised later inside the Runnable happen on the UI
        // thread and are not caught here.
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every format other than VIDEO goes to the interstitial manager.
                    if (AdFormat.VIDEO == adConfig.adFormat) {
                        adMobVideoAdManager.a(adConfig, delegate);
                    } else {
                        adMobInterstitialManager.a(adConfig, delegate);
                    }
                }
            });
        } catch (Throwable e) {
            delegate.b("Failed to show ad");
        }
    }

    @Override
    public void cacheAd(final AdConfig adConfig, final e<Double, String> delegate) {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AdFormat.VIDEO == adConfig.adFormat) {
                        adMobVideoAdManager.a(adConfig, delegate, context);
                    } else {
                        adMobInterstitialManager.a(adConfig, delegate, context);
                    }
                }
            });
        } catch (Throwable e) {
            delegate.b("Failed to cache ad");
        }
    }

    @Override
    public boolean isAdCached(AdConfig adConfig) {
        // Any throwable, such as a null manager before setup, is logged and reported as not
        // cached.
        try {
            if (AdFormat.VIDEO == adConfig.adFormat) {
                return adMobVideoAdManager.b(adConfig);
            } else {
                return adMobInterstitialManager.b(adConfig);
            }
        } catch (Throwable e) {
            a.a.e.i.a_2.b(TAG + " Failed to find availability", e);
        }
        return false;
    }

    @Override
    public void notifyCachingTimeout(AdConfig adConfig) {

        // Other formats, such as BRANDING, fall through with no effect.
        if (AdFormat.VIDEO == adConfig.adFormat) {
            adMobVideoAdManager.b();
        } else if (AdFormat.INTERSTITIAL == adConfig.adFormat) {
            adMobInterstitialManager.b();
        }else if(AdFormat.BANNER == adConfig.adFormat) {
            adMobBannerManager.b();
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public double getAdVC(AdConfig adConfig) {

        if (adConfig.isRewarded) {
            return amount;
        }
        return 0;
    }


    @Override
    public boolean isTellalinNetwork() {
        return false;
    }

    @Override
    public void initNetwork(Context context, a.a.e.e.a_2 adNetworkInfo) {

        a.a.e.i.a_2.a(TAG + " Init network called !");
        // Checking and setting isInitialized under one class-wide lock stops concurrent calls on
        // an instance from both building managers.
        synchronized (TellalinIntAdMobNetwork.class) {
            if (isInitialized) {
                a.a.e.i.a_2.a(TAG + " Network already initialized !");
                return;
            }
            if (!(context instanceof Activity)) {
                a.a.e.i.a_2.a(TAG + " Activity context needed !");
                return;
            }
            if (!sdkEnabled()) {
                a.a.e.i.a_2.a(TAG + " Init Configurations Error !");
                return;
            }
            // The context is kept even when the extras check below fails, leaving isInitialized
            // false so a later call can still finish setup.
            this.context = context;

            if (extrasAreValid(adNetworkInfo)) {
                this.adNetworkInfo = adNetworkInfo;
                String testDeviceId = (String) adNetworkInfo.b().get(TEST_DEVICE_ID);
                a.a.e.i.a_2.a(TAG + " init network initialized !");
                if (adNetworkInfo.b().containsKey("amount")) {
                    try {
                        String amountStr = (String) adNetworkInfo.b().get("amount");
                        if (a.a.e.x.d.a(amountStr)) {
                            // The value is parsed as a float and widened, so " 0.1 " trims to
                            // "0.1" and is stored as 0.10000000149011612; a parse failure leaves
                            // amount unchanged.
                            amount = Float.parseFloat(amountStr.trim());
                        }
                    } catch (Throwable t) {
                        a.a.e.i.a_2.b(TAG + " Could not parse amount", t);
                    }
                }

                adMobVideoAdManager = new d(adNetworkInfo, testDeviceId);
                adMobInterstitialManager = new b(adNetworkInfo, testDeviceId);
                adMobBannerManager = new a_2(adNetworkInfo,testDeviceId);
                isInitialized = true;

            } else {
                a.a.e.i.a_2.a(TAG + " Init Configurations Error or SDK Error !");
            }
        }
    }

    @Override
    public boolean supportsAdConfig(AdConfig adConfig) {

        // A rewarded VIDEO config returns true, but a rewarded INTERSTITIAL returns false; formats
        // not listed are accepted.
        if (AdFormat.BRANDING == adConfig.adFormat) {
            return false;
        } else if (AdFormat.INTERSTITIAL == adConfig.adFormat) {
            return !adConfig.isRewarded;
        } else if (AdFormat.BANNER == adConfig.adFormat) {
            return true;
        }
        return true;
    }

    @Override
    public boolean verifyCampaignForAdConfig(AdConfig adConfig, boolean allowLowerBidTagCampaign) {

        return true;
    }

    @Override
    public boolean isInitialised() {
        return isInitialized;
    }

    @Override
    public a.a.e.e.a_2 getAdNetworkInfo() {
        return adNetworkInfo;
    }

    @Override
    public void notifyDataConsentChanged(TellalinAds.ConsentInfo consentInfo) {

    }

    @Override
    public void destroyBannerAd(AdConfig adConfig) {
        adMobBannerManager.b(adConfig);
    }

    @Override
    public void loadBannerAd(final AdConfig adConfig, final c viewHolder, final e<a.a.e.o.i.a_2, String> delegate) {
        // Uses the same UI-thread posting and failure reporting as showAd.
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    adMobBannerManager.a(adConfig,viewHolder,delegate,context);

                }
            });
        } catch (Throwable e) {
            delegate.b(" load banner Failed");
        }
    }

    @Override
    public void showAdInContainer(AdConfig adConfig, e<a.a.e.o.i.a_2, String> delegate) {

    }
}
