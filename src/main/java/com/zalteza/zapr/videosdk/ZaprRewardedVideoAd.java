/*
 * Rewarded variant of the video ad: it passes true to the package-private base constructor, so
 * requests carry the "rewardedvideo" format, and it adds a reward callback after a completed view.
 */
package com.zalteza.zapr.videosdk;

import android.content.Context;

import com.zalteza.zapr.videosdk.net.VideoAdResponse;

/**
 * Rewarded video ad: requested as "rewardedvideo"; a completed view grants the response's reward.
 */
public class ZaprRewardedVideoAd extends ZaprVideoAd {

    public ZaprRewardedVideoAd(Context context) {
        super(context, true);
    }

    public void setZaprRewardedVideoAdEventListener(ZaprRewardedVideoAdEventListener listener) {
        setZaprVideoAdEventListener(listener);
    }

    @Override
    void onVideoCompleted(VideoAdResponse response) {
        super.onVideoCompleted(response);
        // super runs first, so onVideoAdFinished comes before the reward. The reward goes out only
        // when the listener implements the rewarded interface; a plain video listener gets no
        // reward call.
        if (mListener instanceof ZaprRewardedVideoAdEventListener) {
            ((ZaprRewardedVideoAdEventListener) mListener).onVideoAdRewardGratified(response.rewardType, response.rewardAmount);
        }
    }
}
