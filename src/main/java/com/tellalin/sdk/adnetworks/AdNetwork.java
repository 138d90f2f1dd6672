/*
 * Contract that each mediated ad network implements. AdHelper drives it: it keeps only networks
 * where isInitialised and supportsAdConfig hold, calls cacheAd and waits for one callback or its
 * own timeout, then checks isAdCached before showAd. Networks hear about closing, caching timeouts
 * and back presses through the notify-style methods, and the interface also carries consent
 * changes.
 */
package com.tellalin.sdk.adnetworks;

import android.content.Context;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.banners.BannerUnit;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

/**
 * An ad network the mediation runs through.
 */
public interface AdNetwork {
    void initNetwork(Context context, AdNetworkInfo adInfo);

    boolean isInitialised();

    AdNetworkInfo getAdNetworkInfo();

    boolean isTellalinNetwork();

    boolean supportsAdConfig(AdConfig config);

    /**
     * Success gives the caching time in ms.
     */
    void cacheAd(AdConfig config, Callbacks.WithSuccessAndFailure<Double, String> callback);

    boolean isAdCached(AdConfig config);

    boolean verifyCampaignForAdConfig(AdConfig config, boolean checkFile);

    double getAdVC(AdConfig config);

    void showAd(AdConfig config, Callbacks.WithOnlyFailure<String> callback);

    void showAdInContainer(AdConfig config, Callbacks.WithSuccessAndFailure<AdCampaign, String> callback);

    void loadBannerAd(AdConfig config, BannerUnit container, Callbacks.WithSuccessAndFailure<AdCampaign, String> callback);

    void destroyBannerAd(AdConfig config);

    void adClosed(AdConfig config);

    /**
     * AdHelper calls this when CACHING_TIMEOUT ran out before the network's cacheAd callback
     * arrived; AdHelper ignores any later callback for that attempt.
     */
    void notifyCachingTimeout(AdConfig config);

    void notifyDataConsentChanged(TellalinAds.ConsentInfo consent);

    void onBackPressed();
}
