// Stand-in for the mediation host's base class of a bidding network's rewarded ad unit: a rewarded
// ad unit that also collects bidding data, with the network adapter the host hands it (null until
// the host sets one).
package com.unity3d.mediation.adapters.levelplay;

import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.bidding.BiddingDataCallback;
import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class LevelPlayBaseRewardedVideo<T extends BaseAdapter> extends BaseRewardedVideo<T> {
    private T networkAdapter;

    public LevelPlayBaseRewardedVideo(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    public T getNetworkAdapter() {
        return networkAdapter;
    }

    /** The host hands the ad unit its network's adapter (the one it initialised). */
    public void setNetworkAdapter(T networkAdapter) {
        this.networkAdapter = networkAdapter;
    }

    public abstract void collectBiddingData(AdData adData, Context context, BiddingDataCallback callback);
}
