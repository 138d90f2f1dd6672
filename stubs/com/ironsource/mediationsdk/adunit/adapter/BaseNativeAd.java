// Stand-in for the mediation host's base class of a network's native ad unit: the host builds a
// subclass by class name with the network's settings, then loads and destroys.
package com.ironsource.mediationsdk.adunit.adapter;

import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.listener.NativeAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class BaseNativeAd<T extends BaseAdapter> {
    private final NetworkSettings networkSettings;

    public BaseNativeAd(NetworkSettings networkSettings) {
        this.networkSettings = networkSettings;
    }

    public abstract void loadAd(AdData adData, Context context, NativeAdListener listener);

    public abstract void destroyAd(AdData adData);
}
