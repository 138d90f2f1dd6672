/*
 * Handles the result of a Google Mobile Ads rewarded ad load for one request. On success it stores
 * the ad and a manager-built RewardedAdListener in the manager's maps, keyed by the request
 * parameters' hash code. It then reports a load impression, attaches a paid-event hook that
 * reports revenue, and notifies the listener. On failure it removes any ad stored under that key,
 * reports the failure, and hands the listener a 204 error.
 */
package com.evvilio.admob

import android.os.Bundle

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.evvilio.adapter.listener.TapMindAdapterError
import com.evvilio.adapter.listener.TapMindAdapterResponseParameters
import com.evvilio.ads.reward.TapMindRewardedAdapterListener
import com.evvilio.network.AdData
import com.evvilio.network.DataItem
import com.evvilio.tapmindsads.TapMindLog
import com.evvilio.tapmindsads.EvvilioSdkUtils

class AdMobRewardedLoadCallback(
    private val parameters: TapMindAdapterResponseParameters?,
    private val manager: AdMobManager,
    private val adData: AdData,
    private val adapter: DataItem,
    private val adapterName: String,
    private val sdkVersion: String,
    private val country: String,
    private val adPartner: String,
    private val listener: TapMindRewardedAdapterListener
) : RewardedAdLoadCallback() {

    override fun onAdLoaded(ad: RewardedAd) {
        // Null parameters fall back to key 0, and any request whose parameters hash to the same
        // value overwrites this entry.
        val requestHashCode = parameters?.hashCode() ?: 0
        manager.rewardedAds[requestHashCode] = ad

        // This runs once for every paid event the SDK reports after loading, so revenue in micros
        // is reported separately from the load report below.
        ad.onPaidEventListener = OnPaidEventListener { adValue ->
            val revenue = adValue.valueMicros
            TapMindLog.d("AdMob", "valueMicros: $revenue")

            manager.apiUtils.callImpressionRequestAPI(
                adData.appId.toString(),
                adapter.adapterId.toString(),
                adData.placementId.toString(),
                "Rewarded",
                "revenue",
                "",
                adapter.partner.toString(),
                "SUCCESS",
                adData.requestId.toString(),
                adData.versionId.toString(),
                ad.responseInfo.responseId.toString(),
                adapterName,
                sdkVersion,
                revenue,
                country,
                "",
                adPartner
            )
        }

        // The load report always sends revenue 0L, because real revenue only arrives through the
        // paid-event hook above.
        manager.apiUtils.callImpressionRequestAPI(
            adData.appId.toString(),
            adapter.adapterId.toString(),
            adData.placementId.toString(),
            "Rewarded",
            "onAdLoaded",
            "",
            adapter.partner.toString(),
            "SUCCESS",
            adData.requestId.toString(),
            adData.versionId.toString(),
            ad.responseInfo.responseId.toString(),
            adapterName,
            sdkVersion,
            0L,
            country,
            "",
            adPartner
        )

        // The listener is stored under the same key as the ad and is given that key, so both
        // entries stay paired per request.
        manager.rewardedAdListeners[requestHashCode] = manager.RewardedAdListener(
            listener,
            adData,
            adapter.adapterId.toString(),
            adapter.partner.toString(),
            ad.responseInfo.responseId,
            adapterName,
            sdkVersion,
            country,
            "",
            adPartner,
            requestHashCode
        )

        // This is wired before the caller is told the ad is loaded, so show and dismiss callbacks
        // are in place before anyone can show the ad.
        ad.fullScreenContentCallback = manager.rewardedAdListeners[requestHashCode]

        val creativeId = ad.responseInfo.responseId
        // The creative id is passed on in a Bundle when the response id is valid.
        if (EvvilioSdkUtils.isValidString(creativeId)) {
            val responseInfo = Bundle(1)
            responseInfo.putString("creative_id", creativeId)
            listener.onRewardedAdLoaded(responseInfo)
        } else {
            listener.onRewardedAdLoaded()
        }
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        TapMindLog.w("Rewarded", "Rewarded failed at priority=${adapter.priority}, error=${loadAdError.code}")

        // This drops any ad left under this key from an earlier load, so a failed request leaves
        // no stale ad behind.
        manager.rewardedAds.remove(parameters?.hashCode() ?: 0)

        manager.apiUtils.callImpressionRequestAPI(
            adData.appId.toString(),
            adapter.adapterId.toString(),
            adData.placementId.toString(),
            "Rewarded",
            "onAdFailedToLoad",
            loadAdError.message,
            adapter.partner.toString(),
            "FAILURE",
            adData.requestId.toString(),
            adData.versionId.toString(),
            "",
            adapterName,
            sdkVersion,
            0L,
            country,
            "",
            adPartner
        )

        // Every load failure maps to code 204, and the SDK's own error code appears only in the
        // log line above.
        listener.onRewardedAdLoadFailed(
            TapMindAdapterError(
                204,
                loadAdError.message
            )
        )
    }
}
