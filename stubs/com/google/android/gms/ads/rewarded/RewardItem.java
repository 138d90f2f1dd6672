// Stand-in for com.google.android.gms.ads.rewarded.RewardItem (AdMob SDK): the reward a user earned: type and amount.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    String getType();

    int getAmount();
}
