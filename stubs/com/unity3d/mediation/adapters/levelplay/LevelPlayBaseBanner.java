// Stand-in for the mediation host's base class of a network's banner ad unit: the host builds a
// subclass by class name with the network's settings, loads a banner of a size into an activity,
// and destroys it.
package com.unity3d.mediation.adapters.levelplay;

import android.app.Activity;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class LevelPlayBaseBanner<T extends BaseAdapter> {
    private final NetworkSettings networkSettings;

    public LevelPlayBaseBanner(NetworkSettings networkSettings) {
        this.networkSettings = networkSettings;
    }

    public abstract void loadAd(AdData adData, Activity activity, ISBannerSize bannerSize, BannerAdListener listener);

    public abstract void destroyAd(AdData adData);
}
