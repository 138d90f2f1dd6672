// Stand-in for com.mopub.nativeads.NativeErrorCode (mediation SDK): why a native ad did not load.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NATIVE_ADAPTER_CONFIGURATION_ERROR,
    NETWORK_INVALID_STATE,
    EMPTY_AD_RESPONSE
}
