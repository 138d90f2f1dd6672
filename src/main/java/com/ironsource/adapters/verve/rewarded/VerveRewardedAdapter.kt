/*
 * Loads, shows and tears down a Verve HyBid rewarded ad for LevelPlay mediation. loadAd checks
 * zoneId and serverData, then builds a HyBidRewardedAd wired to a VerveRewardedListener and
 * prepares it from the bid payload. Load and show results arrive later through that listener.
 * showAd and isAdAvailable read the rewardedAd field set by loadAd, and destroyAd clears it.
 */
package com.ironsource.adapters.verve.rewarded

import android.app.Activity
import android.content.Context

import com.ironsource.adapters.verve.VerveAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseRewardedVideo

import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd

class VerveRewardedAdapter(networkSettings: NetworkSettings) :
    LevelPlayBaseRewardedVideo<VerveAdapter>(networkSettings) {

    /**
     * Null before any load and after destroyAd; each successful parameter check in loadAd replaces
     * it.
     */
    private var rewardedAd: HyBidRewardedAd? = null

    override fun loadAd(adData: AdData, context: Context, listener: RewardedVideoAdListener) {
        val zoneId = adData.getString("zoneId")
        IronLog.ADAPTER_API.verbose("zoneId = ${zoneId.orEmpty()}")

        // A null or empty zoneId fails with code 1002 before any ad object is created, leaving
        // rewardedAd as it was.
        if (zoneId.isNullOrEmpty()) {
            val error = "Missing params - zoneId"
            IronLog.INTERNAL.error(error)
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, error)
            return
        }

        val serverData = adData.serverData
        // prepareAd needs the bid payload, so a missing or empty one also fails with 1002.
        if (serverData.isNullOrEmpty()) {
            val error = "Missing params - serverData"
            IronLog.INTERNAL.error(error)
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, error)
            return
        }

        // Load success is not reported here; it comes asynchronously through onRewardedLoaded.
        rewardedAd = HyBidRewardedAd(context.applicationContext, zoneId, VerveRewardedListener(listener))
        rewardedAd?.prepareAd(serverData)
    }

    override fun showAd(adData: AdData, activity: Activity, listener: RewardedVideoAdListener) {
        IronLog.ADAPTER_API.verbose()
        if (!isAdAvailable(adData)) {
            listener.onAdShowFailed(1001, "Ad is not available")
            return
        }
        // The elvis branch runs only when rewardedAd is null, because show() returns Unit.
        rewardedAd?.show() ?: listener.onAdShowFailed(1001, "Ad is not available")
    }

    override fun isAdAvailable(adData: AdData): Boolean {
        return rewardedAd?.isReady() == true
    }

    override fun destroyAd(adData: AdData) {
        IronLog.ADAPTER_API.verbose()
        rewardedAd?.destroy()
        rewardedAd = null
    }

    override fun collectBiddingData(adData: AdData?, context: Context, biddingDataCallback: BiddingDataCallback) {
        IronLog.ADAPTER_API.verbose()
        // If there is no shared network adapter, the callback gets a failure, so it always
        // receives a reply.
        networkAdapter?.collectBiddingData(biddingDataCallback)
            ?: biddingDataCallback.onFailure("Network adapter is null")
    }
}
