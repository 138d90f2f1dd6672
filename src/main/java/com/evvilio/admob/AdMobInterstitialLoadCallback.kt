/*
 * Receives the result of one AdMob interstitial load and connects it to the TapMind side. A loaded
 * ad is stored in adMobManager.interstitialAds under a key derived from the request parameters. It
 * gets a revenue hook for paid events, is reported as loaded, and has a full-screen callback from
 * adMobManager attached. Only then does the listener hear about it. A failed load is reported with
 * its AdMob message and turned into a TapMindAdapterError for the listener.
 */
package com.evvilio.admob

import android.os.Bundle
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.evvilio.adapter.listener.TapMindAdapterError
import com.evvilio.adapter.listener.TapMindAdapterResponseParameters
import com.evvilio.ads.interstitial.TapMindInterstitialAdapterListener
import com.evvilio.network.AdData
import com.evvilio.network.DataItem
import com.evvilio.tapmindsads.TapMindLog
import com.evvilio.tapmindsads.EvvilioSdkUtils

class AdMobInterstitialLoadCallback(
    private val adapter: DataItem?,
    private val startTime: Long,
    private val parameters: TapMindAdapterResponseParameters?,
    private val adMobManager: AdMobManager,
    private val adData: AdData,
    private val adapterName: String,
    private val sdkVersion: String,
    private val country: String,
    private val adPartner: String,
    private val listener: TapMindInterstitialAdapterListener
) : InterstitialAdLoadCallback() {

    override fun onAdLoaded(ad: InterstitialAd) {
        TapMindLog.d("Interstitial", "Interstitial loaded at priority=${adapter?.priority}")
        // The difference is only meaningful if startTime was taken with System.currentTimeMillis
        // when the load began.
        TapMindLog.d("Interstitial", "Interstitial ad loaded in ${System.currentTimeMillis() - startTime} ms")

        // Cache the ad
        val adUnitHashCode = parameters?.hashCode() ?: 0
        // The key comes from parameters?.hashCode(). A null parameters object maps to 0, so all
        // null-parameter loads share one entry; the key is also given to InterstitialAdListener so
        // it can find this entry.
        adMobManager.interstitialAds[adUnitHashCode] = ad

        val responseId = ad.responseInfo.responseId

        // Each paid event sends a "revenue" report with its own valueMicros. The response id is
        // read from ad.responseInfo at event time.
        ad.setOnPaidEventListener { adValue ->
            val valueMicros = adValue.valueMicros
            TapMindLog.d("AdMob", "valueMicros: $valueMicros")
            adMobManager.apiUtils.callImpressionRequestAPI(
                adData.appId.toString(),
                adapter?.adapterId.toString(),
                adData.placementId.toString(),
                "Interstitial",
                "revenue",
                "",
                adapter?.partner.toString(),
                "SUCCESS",
                adData.requestId.toString(),
                adData.versionId.toString(),
                ad.responseInfo.responseId.toString(),
                adapterName,
                sdkVersion,
                valueMicros,
                country,
                "",
                adPartner
            )
        }

        // The load report passes 0 micros, since revenue arrives separately through the hook
        // above. If responseId is null, toString() sends the text "null".
        adMobManager.apiUtils.callImpressionRequestAPI(
            adData.appId.toString(),
            adapter?.adapterId.toString(),
            adData.placementId.toString(),
            "Interstitial",
            "onAdLoaded",
            "",
            adapter?.partner.toString(),
            "SUCCESS",
            adData.requestId.toString(),
            adData.versionId.toString(),
            responseId.toString(),
            adapterName,
            sdkVersion,
            0L,
            country,
            "",
            adPartner
        )

        // The callback is attached before the listener is told the ad is ready, so a show started
        // from that notification already has its events wired.
        ad.fullScreenContentCallback = adMobManager.InterstitialAdListener(
            adData, listener, adapter?.adapterId.toString(),
            adapter?.partner.toString(), adapterName, responseId, sdkVersion, country,
            "", adPartner, adUnitHashCode
        )

        // The response id is forwarded as creative_id only when isValidString accepts it;
        // otherwise the no-argument onInterstitialAdLoaded is called.
        if (EvvilioSdkUtils.isValidString(responseId)) {
            val responseInfo = Bundle(1)
            responseInfo.putString("creative_id", responseId)
            listener.onInterstitialAdLoaded(responseInfo)
        } else {
            listener.onInterstitialAdLoaded()
        }
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        TapMindLog.w("Interstitial", "Interstitial failed at priority=${adapter?.priority}, error=${loadAdError.code}")

        // Failure is logged with status "FAILURE" and the AdMob message as error text; there is no
        // ad, so the response id is empty.
        adMobManager.apiUtils.callImpressionRequestAPI(
            adData.appId.toString(),
            adapter?.adapterId.toString(),
            adData.placementId.toString(),
            "Interstitial",
            "onAdFailedToLoad",
            loadAdError.message,
            adapter?.partner.toString(),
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
        // Code 204 is fixed for every failure. The original AdMob code is kept only in the warning
        // logged at the start of this method.
        listener.onInterstitialAdLoadFailed(TapMindAdapterError(204, loadAdError.message))
    }
}
