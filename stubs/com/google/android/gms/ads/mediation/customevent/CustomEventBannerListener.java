// Stand-in for com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener (the ad
// service's SDK): how a banner custom event answers the host.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();
}
