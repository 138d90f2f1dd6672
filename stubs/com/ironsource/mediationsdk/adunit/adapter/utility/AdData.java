// Stand-in for what the mediation host hands an adapter with each call: the network's configuration
// (its instance settings, such as zoneId or placementId), the ad unit's data and, for a bidding
// instance, the server data of the winning bid.
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.Collections;
import java.util.Map;

public class AdData {
    private final String serverData;
    private final Map<String, Object> configuration;
    private final Map<String, Object> adUnitData;

    public AdData(String serverData, Map<String, Object> configuration, Map<String, Object> adUnitData) {
        this.serverData = serverData;
        this.configuration = configuration == null ? Collections.<String, Object>emptyMap() : configuration;
        this.adUnitData = adUnitData == null ? Collections.<String, Object>emptyMap() : adUnitData;
    }

    /** The configuration value under key as text, or null when absent. */
    public String getString(String key) {
        Object value = configuration.get(key);
        return value == null ? null : value.toString();
    }

    public String getServerData() {
        return serverData;
    }

    public Map<String, Object> getConfiguration() {
        return configuration;
    }

    public Map<String, Object> getAdUnitData() {
        return adUnitData;
    }
}
