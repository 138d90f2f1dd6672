// Stand-in for com.facebook.ads.AdListener (the ad service's SDK): load results of an ad.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);
}
