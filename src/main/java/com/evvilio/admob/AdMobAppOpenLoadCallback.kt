/*
 * Handles the outcome of one AdMob app-open load request. On success it caches the ad in
 * adMobManager.appOpenAds and attaches a paid-event hook that reports revenue. It then reports the
 * load, attaches a full-screen callback built by adMobManager, and only after that notifies the
 * TapMind listener. On failure it reports the error and forwards it to the listener instead. Every
 * report goes through adMobManager.apiUtils.callImpressionRequestAPI with the same identity
 * fields, differing only in event name, status, error text, response id and micros.
 */
package com.evvilio.admob

import android.os.Bundle
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.evvilio.adapter.listener.TapMindAdapterError
import com.evvilio.adapter.listener.TapMindAdapterResponseParameters
import com.evvilio.ads.appopen.TapMindAppOpenAdapterListener
import com.evvilio.network.AdData
import com.evvilio.network.DataItem
import com.evvilio.tapmindsads.TapMindLog
import com.evvilio.tapmindsads.EvvilioSdkUtils

class AdMobAppOpenLoadCallback(
    private val adapter: DataItem?,
    private val startTime: Long,
    private val parameters: TapMindAdapterResponseParameters?,
    private val adMobManager: AdMobManager,
    private val adData: AdData,
    private val adapterName: String,
    private val sdkVersion: String,
    private val country: String,
    private val adPartner: String,
    private val listener: TapMindAppOpenAdapterListener
) : AppOpenAd.AppOpenAdLoadCallback() {

    override fun onAdLoaded(ad: AppOpenAd) {
        TapMindLog.d("AppOpen", "AppOpen loaded at priority=${adapter?.priority}")
        // startTime must come from System.currentTimeMillis when the request was issued, or this
        // elapsed figure means nothing.
        TapMindLog.d("AppOpen", "AppOpen ad loaded in ${System.currentTimeMillis() - startTime} ms")
        // The cache key is the parameters object's hash. Null parameters give key 0, so every such
        // load uses that one slot. The same key is passed to the full-screen callback below.
        val adUnitHashCode = parameters?.hashCode() ?: 0
        adMobManager.appOpenAds[adUnitHashCode] = ad
        val responseId = ad.responseInfo.responseId

        // Revenue is reported once per paid event with that event's valueMicros. The response id
        // is read from the ad when the event fires, not from the value captured above.
        ad.setOnPaidEventListener { adValue ->
            val valueMicros = adValue.valueMicros
            TapMindLog.d("AdMob", "valueMicros: $valueMicros")
            adMobManager.apiUtils.callImpressionRequestAPI(
                adData.appId.toString(),
                adapter?.adapterId.toString(),
                adData.placementId.toString(),
                "AppOpen",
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

        // The load event always carries 0 micros. A null adapter turns
        // adapter?.adapterId.toString() into the text "null" instead of throwing.
        adMobManager.apiUtils.callImpressionRequestAPI(
            adData.appId.toString(),
            adapter?.adapterId.toString(),
            adData.placementId.toString(),
            "AppOpen",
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
        // This is assigned before the listener is notified, so the ad already has its callback if
        // the caller shows it at once.
        ad.fullScreenContentCallback = adMobManager.AppOpenAdListener(
            adData, listener, adapter?.adapterId.toString(),
            adapter?.partner.toString(), adapterName, responseId, sdkVersion, country,
            "", adPartner, adUnitHashCode
        )

        // creative_id is sent in a one-entry Bundle only when isValidString accepts the response
        // id; otherwise the listener gets the no-argument overload.
        if (EvvilioSdkUtils.isValidString(responseId)) {
            val responseInfo = Bundle(1)
            responseInfo.putString("creative_id", responseId)
            listener.onAppOpenAdLoaded(responseInfo)
        } else {
            listener.onAppOpenAdLoaded()
        }
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        TapMindLog.w("AppOpen", "AppOpen failed at priority=${adapter?.priority}, error=${loadAdError.code}")

        // The failure is reported with status "FAILURE" and an empty response id; the AdMob
        // message goes in the error field.
        adMobManager.apiUtils.callImpressionRequestAPI(
            adData.appId.toString(),
            adapter?.adapterId.toString(),
            adData.placementId.toString(),
            "AppOpen",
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
        // The listener always gets code 204, whatever loadAdError.code was; the AdMob code appears
        // only in the warning log.
        listener.onAppOpenAdLoadFailed(TapMindAdapterError(204, loadAdError.message))
    }
}
