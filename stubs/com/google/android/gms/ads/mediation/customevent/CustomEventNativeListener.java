// Stand-in for com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener (the ad
// service's SDK): how a native custom event answers the host.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

public interface CustomEventNativeListener {

    void onAdLoaded(UnifiedNativeAdMapper mapper);

    void onAdFailedToLoad(int errorCode);
}
