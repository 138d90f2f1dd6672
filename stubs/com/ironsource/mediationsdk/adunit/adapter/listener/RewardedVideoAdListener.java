// Stand-in for the mediation host's listener of a rewarded ad unit's load, show and reward.
package com.ironsource.mediationsdk.adunit.adapter.listener;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

import java.util.Map;

public interface RewardedVideoAdListener {
    void onAdLoadSuccess();

    /** A load success with extra data of the ad (for instance its creative id). */
    void onAdLoadSuccess(Map<String, Object> extraData);

    void onAdLoadFailed(AdapterErrorType errorType, int errorCode, String errorMessage);

    void onAdOpened();

    void onAdStarted();

    void onAdVisible();

    void onAdShowFailed(int errorCode, String errorMessage);

    void onAdClicked();

    void onAdRewarded();

    void onAdClosed();
}
