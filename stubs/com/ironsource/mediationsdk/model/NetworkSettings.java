// Stand-in for the mediation host's settings of one ad network, handed to each ad unit it builds.
package com.ironsource.mediationsdk.model;

public class NetworkSettings {
    private final String providerName;

    public NetworkSettings(String providerName) {
        this.providerName = providerName;
    }
}
