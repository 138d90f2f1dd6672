// Stand-in for what the mediation host's full-screen ad units (interstitial, rewarded) share: the
// host builds a subclass by class name with the network's settings, then loads, asks for
// availability, shows and destroys, reporting to the ad unit's listener L.
package com.ironsource.mediationsdk.adunit.adapter;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class BaseFullScreenAd<T extends BaseAdapter, L> {
    private final NetworkSettings networkSettings;

    public BaseFullScreenAd(NetworkSettings networkSettings) {
        this.networkSettings = networkSettings;
    }

    public abstract void loadAd(AdData adData, Context context, L listener);

    public abstract void showAd(AdData adData, Activity activity, L listener);

    public abstract boolean isAdAvailable(AdData adData);

    public abstract void destroyAd(AdData adData);
}
