// Stand-in for com.mopub.nativeads.CustomEventNative (mediation SDK): base of the native custom events
// the mediation host loads by class name; the host passes its listener to the load.
package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventNative {

    public interface CustomEventNativeListener {
        void onNativeAdLoaded(BaseNativeAd nativeAd);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }

    public abstract void loadNativeAd(Context context, CustomEventNativeListener listener,
                                      Map<String, Object> localExtras, Map<String, String> serverExtras);

    /**
     * The host calls this when it no longer wants the requested ad.
     */
    public void onInvalidate() {
    }
}
