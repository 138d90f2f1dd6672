// Stand-in for the com.applovin ad network's listener of an ad shown in and removed from its view.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
