// Stand-in for the mediation host's base class of a network's interstitial ad unit (see BaseFullScreenAd).
package com.ironsource.mediationsdk.adunit.adapter;

import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class BaseInterstitial<T extends BaseAdapter> extends BaseFullScreenAd<T, InterstitialAdListener> {
    public BaseInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);
    }
}
