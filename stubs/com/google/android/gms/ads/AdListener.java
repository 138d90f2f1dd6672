// Stand-in for com.google.android.gms.ads.AdListener (AdMob SDK): load results of an ad view.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
