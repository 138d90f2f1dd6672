/*
 * Turns InMobi interstitial callbacks into rewarded-video callbacks on one wrapped mediation
 * listener. A load result becomes either a success, carrying the creative ID when there is one, or
 * a failure marked as no-fill or internal. Impression, click, reward unlock, display failure and
 * dismissal each forward one call. Will-display, displayed and left-application only log.
 */
package com.ironsource.adapters.inmobi.rewarded

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.logger.IronLog

internal class InMobiRewardedListener(private val listener: RewardedVideoAdListener) :
    InterstitialAdEventListener() {

    override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        // orEmpty makes a null creative ID and an empty one take the same path, a success with no
        // extra data.
        val creativeId = adMetaInfo.creativeID.orEmpty()
        IronLog.ADAPTER_CALLBACK.verbose(String.format("creativeId = %s", creativeId))
        if (creativeId.isNotEmpty()) {
            // A creative "c1" gives the map {"creativeId": "c1"}.
            listener.onAdLoadSuccess(mapOf("creativeId" to creativeId))
        } else {
            listener.onAdLoadSuccess()
        }
    }

    override fun onAdLoadFailed(
        inMobiInterstitial: InMobiInterstitial,
        inMobiAdRequestStatus: InMobiAdRequestStatus
    ) {
        // The SDK message is preferred; when it is null, the status code's string form is used.
        val errorMessage =
            inMobiAdRequestStatus.message ?: inMobiAdRequestStatus.statusCode.toString()
        // Only NO_FILL counts as no-fill, and every other status is reported as internal.
        val errorType =
            if (inMobiAdRequestStatus.statusCode == InMobiAdRequestStatus.StatusCode.NO_FILL) {
                AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL
            } else {
                AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
            }
        // The logged and reported code is always 1000, so the actual InMobi status appears only in
        // the message.
        IronLog.ADAPTER_CALLBACK.error(
            String.format(
                "Failed to load ad with error code: %d and message: %s",
                1000,
                errorMessage,
            )
        )
        listener.onAdLoadFailed(errorType, 1000, errorMessage)
    }

    override fun onAdWillDisplay(inMobiInterstitial: InMobiInterstitial) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun onAdImpression(inMobiInterstitial: InMobiInterstitial) {
        IronLog.ADAPTER_CALLBACK.verbose()
        // Opened is signalled when the impression is recorded, not from onAdDisplayed.
        listener.onAdOpened()
    }

    override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
        IronLog.ADAPTER_CALLBACK.verbose()
        // InMobi gives no reason here, so the message is fixed.
        listener.onAdShowFailed(1000, "Ad display failed")
    }

    override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, params: Map<Any, Any>?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        // Click params are ignored.
        listener.onAdClicked()
    }

    override fun onUserLeftApplication(inMobiInterstitial: InMobiInterstitial) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun onRewardsUnlocked(
        inMobiInterstitial: InMobiInterstitial,
        rewards: Map<Any, Any>?
    ) {
        IronLog.ADAPTER_CALLBACK.verbose()
        // The rewards map is ignored, so the reward is forwarded without an amount or type.
        listener.onAdRewarded()
    }

    override fun onAdDismissed(inMobiInterstitial: InMobiInterstitial) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }
}
