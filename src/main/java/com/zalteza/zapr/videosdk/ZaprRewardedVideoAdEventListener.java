package com.zalteza.zapr.videosdk;

/**
 * Rewarded video ad events: the video events plus the reward after a completed view.
 */
public interface ZaprRewardedVideoAdEventListener extends ZaprVideoAdEventListener {

    void onVideoAdRewardGratified(String rewardType, double rewardAmount);
}
