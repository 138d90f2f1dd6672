// Stand-in for the ad service's RewardItem: what a rewarded ad grants (type and amount).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    /** For adapters that give the type and amount by overriding the getters. */
    public RewardItem() {
        this("", 0);
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
