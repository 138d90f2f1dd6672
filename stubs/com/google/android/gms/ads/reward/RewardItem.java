// Stand-in for com.google.android.gms.ads.reward.RewardItem (the ad service's SDK): the reward a
// user earned: type and amount.
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
