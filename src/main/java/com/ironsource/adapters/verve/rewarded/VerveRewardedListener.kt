/*
 * Forwards HyBid rewarded-ad callbacks to the LevelPlay RewardedVideoAdListener one-to-one,
 * logging each. Only the load-failure path transforms data, turning a Throwable into a code and a
 * message.
 */
package com.ironsource.adapters.verve.rewarded

import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.logger.IronLog

import net.pubnative.lite.sdk.HyBidError
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd

class VerveRewardedListener(private val listener: RewardedVideoAdListener) : HyBidRewardedAd.Listener {

    override fun onRewardedLoaded() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdLoadSuccess()
    }

    override fun onRewardedLoadFailed(error: Throwable?) {
        // Non-HyBid throwables get code 1000 and their own message. For example,
        // RuntimeException("timeout") becomes 1000 with "timeout", and a null error becomes 1000
        // with "Unknown error".
        val verveError = error as? HyBidError
        val code = verveError?.errorCode?.code ?: 1000
        val message = verveError?.errorCode?.message ?: error?.message ?: "Unknown error"
        IronLog.ADAPTER_CALLBACK.error("Failed to load, errorCode = $code, errorMessage = $message")
        listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, code, message)
    }

    override fun onRewardedOpened() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onRewardedClosed() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }

    override fun onRewardedClick() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    /**
     * The reward is forwarded as its own event, separate from onAdClosed.
     */
    override fun onReward() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdRewarded()
    }
}
