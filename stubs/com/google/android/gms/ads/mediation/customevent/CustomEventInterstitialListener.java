// Stand-in for com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
// (the ad service's SDK): how an interstitial custom event answers the host.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {

    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClosed();

    void onAdClicked();
}
