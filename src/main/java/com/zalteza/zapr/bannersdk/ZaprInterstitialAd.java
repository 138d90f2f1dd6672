package com.zalteza.zapr.bannersdk;

import android.content.Context;

/**
 * Full-screen ad: a ZaprBannerAd in interstitial mode, shown in a dialog on showInterstitialAd().
 */
public class ZaprInterstitialAd extends ZaprBannerAd {

    public ZaprInterstitialAd(Context context) {
        super(context);
        setIsInterstitial(true);
    }

    @Override
    public void setInterstitialAdEventListener(ZaprInterstitialAdEventListener listener) {
        super.setInterstitialAdEventListener(listener);
    }

    /**
     * ARGB colour behind the creative; applies to the next dialog.
     */
    public void setInterstitialAdBackgroundColor(int color) {
        mInterstitialAdBackgroundColor = color;
    }

    /**
     * Loads an ad that waits for showInterstitialAd().
     */
    public void loadInterstitialAd() {
        loadInterstitialAd(true);
    }

    @Override
    public void showInterstitialAd() {
        super.showInterstitialAd();
    }
}
