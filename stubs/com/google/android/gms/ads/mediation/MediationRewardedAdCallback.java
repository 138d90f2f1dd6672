// Stand-in for com.google.android.gms.ads.mediation.MediationRewardedAdCallback (the ad service's
// SDK): the events a shown rewarded ad reports to the host.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback {

    void onAdOpened();

    void onVideoStart();

    void reportAdImpression();

    void onAdClosed();

    void onUserEarnedReward(RewardItem rewardItem);

    void onVideoComplete();

    void reportAdClicked();
}
