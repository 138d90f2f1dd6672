/*
 * Callbacks an app implements to follow a banner's loading, clicks and load failures.
 */
package com.zalteza.zapr.bannersdk;

/**
 * Banner ad events.
 */
public interface ZaprBannerAdEventListener {

    void onBannerAdLoaded();

    void onBannerAdClicked();

    void onFailedToLoadBannerAd(int errorCode, String errorMessage);
}
