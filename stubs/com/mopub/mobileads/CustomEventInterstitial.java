// Stand-in for com.mopub.mobileads.CustomEventInterstitial (mediation SDK): base of the interstitial
// custom events the mediation host loads by class name; the host passes its listener to the load.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();
    }

    public abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                          Map<String, Object> localExtras, Map<String, String> serverExtras);

    public abstract void showInterstitial();

    public abstract void onInvalidate();
}
