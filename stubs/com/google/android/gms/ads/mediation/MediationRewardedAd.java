// Stand-in for com.google.android.gms.ads.mediation.MediationRewardedAd (the ad service's SDK): a
// loaded rewarded ad the host shows.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {

    void showAd(Context context);
}
