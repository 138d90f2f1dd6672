// Stand-in for com.mopub.mobileads.MoPubErrorCode (mediation SDK): why an ad did not load.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID,
    ADAPTER_CONFIGURATION_ERROR,
    UNSPECIFIED,
    NO_FILL,
    NETWORK_NO_FILL,
    NETWORK_INVALID_STATE,
    VIDEO_PLAYBACK_ERROR
}
