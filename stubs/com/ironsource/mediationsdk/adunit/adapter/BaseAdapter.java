// Stand-in for the mediation host's network-adapter base class: the host loads a subclass by class
// name, tells it whether to log debug output and calls init before any ad unit of that network loads.
package com.ironsource.mediationsdk.adunit.adapter;

import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

public abstract class BaseAdapter {
    private boolean adapterDebug;

    public abstract void init(AdData adData, Context context, NetworkInitializationListener listener);

    public abstract String getAdapterVersion();

    public abstract String getNetworkSDKVersion();

    public void setAdapterDebug(boolean debug) {
        adapterDebug = debug;
    }
}
