// Stand-in for the ad service's RewardedAd: load follows StandInAdUnits' rule for the unit id;
// show plays the ad to its end and grants RewardItem("coins", 10) (see FullScreenAd).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAdUnits;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId, ResponseInfo info) {
        super(adUnitId, info);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        StandInAdUnits.load(adUnitId, info -> new RewardedAd(adUnitId, info), callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        show(activity, () -> listener.onUserEarnedReward(new RewardItem("coins", 10)));
    }
}
