// Stand-in for com.facebook.ads.Ad (the ad service's SDK): any loaded or loading ad.
package com.facebook.ads;

public interface Ad {

    void loadAd();

    void destroy();
}
