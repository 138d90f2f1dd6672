/*
 * Immutable description of one network entry, with every field set once in the constructor and
 * read only through getters. supportedTypes is a bit mask of REWARDED and NON_REWARDED, and
 * isAdTypeSupported tests it against the rewarded flag of an AdConfig.
 */
package com.tellalin.sdk.adnetworks;

import com.tellalin.sdk.AdConfig;

import java.io.Serializable;

/**
 * One entry of the server's network list (keys in AdNetworkParser).
 */
public class AdNetworkInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Bits of supportedTypes: rewarded and non-rewarded ads.
     */
    public static final int REWARDED = 1;
    /**
     * The two values are distinct bits, so an entry that serves both kinds carries supportedTypes
     * 3.
     */
    public static final int NON_REWARDED = 2;

    private final String name;
    private final String networkId;
    private final int networkType;
    private final String integrationType;
    private final String requestUrl;
    private final int adFormat;
    private final int supportedTypes;
    private final boolean tellalinNetwork;

    public AdNetworkInfo(String name, String networkId, int networkType, String integrationType, String requestUrl,
                         int adFormat, int supportedTypes, boolean tellalinNetwork) {
        this.name = name;
        this.networkId = networkId;
        this.networkType = networkType;
        this.integrationType = integrationType;
        this.requestUrl = requestUrl;
        this.adFormat = adFormat;
        this.supportedTypes = supportedTypes;
        this.tellalinNetwork = tellalinNetwork;
    }

    public String getName() {
        return name;
    }

    /**
     * A decimal number as text.
     */
    public String getNetworkId() {
        return networkId;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getIntegrationType() {
        return integrationType;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * AdFormat value of the ads this entry serves.
     */
    public int getAdFormat() {
        return adFormat;
    }

    public boolean isTellalinNetwork() {
        return tellalinNetwork;
    }

    /**
     * Picks the bit for the config's rewarded flag and masks it. With supportedTypes 2, a rewarded
     * config tests bit 1 and gets false, while a non-rewarded one tests bit 2 and gets true. A
     * mask of 0 supports nothing.
     */
    public boolean isAdTypeSupported(AdConfig config) {
        return (supportedTypes & (config.isRewarded ? REWARDED : NON_REWARDED)) != 0;
    }
}
