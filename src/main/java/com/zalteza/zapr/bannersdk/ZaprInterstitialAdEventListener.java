/*
 * Callbacks that follow an interstitial from loaded to shown, clicked and closed, or report a
 * failed load with a code and a message.
 */
package com.zalteza.zapr.bannersdk;

/**
 * Interstitial ad events.
 */
public interface ZaprInterstitialAdEventListener {

    void onInterstitialAdLoaded();

    void onInterstitialAdShown();

    void onInterstitialAdClicked();

    void onInterstitialAdClosed();

    void onFailedToLoadInterstitialAd(int errorCode, String errorMessage);
}
