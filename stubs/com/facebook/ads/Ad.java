// Stand-in for com.facebook.ads.Ad (Audience Network SDK): any loaded or loading ad.
package com.facebook.ads;

public interface Ad {

    void loadAd();

    void destroy();
}
