/*
 * Bridges a mediation rewarded-video slot to an InMobi interstitial that is loaded from bid
 * markup. loadAd checks that serverData is present and that placementId is numeric, then on the
 * main thread builds the InMobiInterstitial with an InMobiRewardedListener around the mediation
 * listener and loads the UTF-8 bytes of serverData. Load results arrive through that listener, not
 * from loadAd itself. loadAd, showAd, isAdAvailable and destroyAd all share the single rewardedAd
 * field, so each load replaces the earlier ad. Bidding data comes from the network adapter.
 */
package com.ironsource.adapters.inmobi.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.inmobi.ads.InMobiInterstitial
import com.ironsource.adapters.inmobi.InMobiAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseRewardedVideo
import kotlin.text.Charsets

internal class InMobiRewardedAdapter(
    networkSettings: NetworkSettings
) : LevelPlayBaseRewardedVideo<InMobiAdapter>(networkSettings) {

    /**
     * Stays null until the posted block in loadAd runs, so isAdAvailable is false right after
     * loadAd returns.
     */
    private var rewardedAd: InMobiInterstitial? = null
    /**
     * Ad creation, loading and showing are posted here so they run on the main thread, whatever
     * thread the caller is on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun loadAd(adData: AdData, context: Context, listener: RewardedVideoAdListener) {
        val placementId = adData.getString("placementId")
        // orEmpty makes a null placement log as an empty string.
        IronLog.ADAPTER_API.verbose(String.format("placementId = %s", placementId.orEmpty()))

        val serverData = adData.serverData
        // serverData is checked first, so when both values are missing only serverData is
        // reported, with code 1002.
        if (serverData.isNullOrEmpty()) {
            val message = String.format("Missing params - %s", "serverData")
            IronLog.INTERNAL.error(message)
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, message)
            return
        }

        // "12345" becomes 12345L, while null, "" or "abc" give null and are all reported as a
        // missing placementId.
        val placementIdLong = placementId?.toLongOrNull()
        if (placementIdLong == null) {
            val message = String.format("Missing params - %s", "placementId")
            IronLog.INTERNAL.error(message)
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, message)
            return
        }

        // Validation failures are reported synchronously, but the ad is built after loadAd has
        // returned.
        mainHandler.post {
            // Passing applicationContext means the ad does not keep the caller's context, and
            // assigning here drops any earlier ad.
            rewardedAd = InMobiInterstitial(
                context.applicationContext,
                placementIdLong,
                InMobiRewardedListener(listener)
            )

            // The markup is passed as raw bytes; for example, "ab" becomes two bytes.
            val encodedMarkup = serverData.toByteArray(Charsets.UTF_8)

            rewardedAd?.load(encodedMarkup)
        }
    }

    override fun showAd(adData: AdData, activity: Activity, listener: RewardedVideoAdListener) {
        IronLog.ADAPTER_API.verbose()
        // A null or not-ready ad is reported as a show failure with code 1000, and nothing is
        // posted.
        if (!isAdAvailable(adData)) {
            val message = "InMobi rewarded video ad is not ready"
            IronLog.INTERNAL.error(message)
            listener.onAdShowFailed(1000, message)
            return
        }
        // The local copy makes the posted block show this ad even if destroyAd clears the field
        // before the block runs.
        val ad = rewardedAd
        if (ad != null) {
            mainHandler.post {
                ad.show()
            }
        }
    }

    override fun isAdAvailable(adData: AdData): Boolean {
        return rewardedAd?.isReady == true
    }

    override fun destroyAd(adData: AdData) {
        IronLog.ADAPTER_API.verbose()
        // This only drops the reference and makes no InMobi call.
        rewardedAd = null
    }

    override fun collectBiddingData(
        adData: AdData?,
        context: Context,
        biddingDataCallback: BiddingDataCallback
    ) {
        // With no network adapter, the callback gets onFailure and no data is collected.
        val networkAdapter = getNetworkAdapter()
        if (networkAdapter == null) {
            val message = "Network adapter is null"
            IronLog.INTERNAL.error(message)
            biddingDataCallback.onFailure(message)
        } else {
            networkAdapter.collectBiddingData(biddingDataCallback)
        }
    }
}
