// Stand-in for the com.applovin ad network's listener of an ad view's events: a clicked ad takes the
// user out of the app.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;

public interface AppLovinAdViewEventListener {
    void adLeftApplication(AppLovinAd ad, AppLovinAdView adView);
}
