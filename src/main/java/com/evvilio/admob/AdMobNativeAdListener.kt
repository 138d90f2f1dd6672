/*
 * Extends AdMobManager.NativeAdListener to add timing logs, caching and event reports for one
 * AdMob native request. The constructor forwards most of its arguments to the superclass, passing
 * an empty string in one slot. It keeps the values it needs for reporting. On success the
 * superclass handler runs first; the ad is then stored as adMobManager.loadedNativeAd, given a
 * revenue hook, and reported as loaded. On failure the superclass handler is not called: the error
 * is reported and passed straight to the listener.
 */
package com.evvilio.admob

import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.evvilio.adapter.listener.TapMindAdapterError
import com.evvilio.adapter.listener.TapMindAdapterResponseParameters
import com.evvilio.ads.native_.TapMindNativeAdAdapterListener
import com.evvilio.network.AdData
import com.evvilio.network.DataItem
import com.evvilio.tapmindsads.TapMindLog

/**
 * adapter is non-null here, so its fields are read directly rather than through safe calls as in
 * the other load callbacks.
 */
class AdMobNativeAdListener(
    private val adMobManager: AdMobManager,
    parameters: TapMindAdapterResponseParameters?,
    context: Context,
    private val listener: TapMindNativeAdAdapterListener,
    private val adData: AdData,
    private val adapterName: String,
    private val sdkVersion: String,
    private val country: String,
    private val adPartner: String,
    private val adapter: DataItem,
    private val startTime: Long,
    cachedHashCode: String,
    moPubTypeHash: String,
    listenerHash: String
) : AdMobManager.NativeAdListener(
    parameters,
    context,
    listener,
    adData,
    cachedHashCode,
    moPubTypeHash,
    listenerHash,
    adapterName,
    sdkVersion,
    country,
    "",
    adPartner
) {

    /**
     * This replaces the superclass failure handling without calling super.
     */
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        TapMindLog.w("Native", "Native failed at priority=${adapter.priority}, error=${loadAdError.code}")
        // A failed request has no response, so the response id is empty.
        adMobManager.apiUtils.callImpressionRequestAPI(
            adData.appId.toString(),
            adapter.adapterId.toString(),
            adData.placementId.toString(),
            "Native",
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
        // The listener always receives code 204; loadAdError.code goes only to the log.
        listener.onNativeAdLoadFailed(TapMindAdapterError(204, loadAdError.message))
    }

    /**
     * This override does not notify the listener of success itself; that is left to
     * super.onNativeAdLoaded.
     */
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        TapMindLog.d("Native", "Native ad loaded in ${System.currentTimeMillis() - startTime} ms")
        super.onNativeAdLoaded(nativeAd)
        // adMobManager holds a single loadedNativeAd, so each successful load overwrites the
        // previous one.
        adMobManager.loadedNativeAd = nativeAd
        // Each paid event reports "revenue" with its valueMicros. A null responseInfo makes the
        // safe call yield null, which toString() sends as the text "null".
        nativeAd.setOnPaidEventListener { adValue ->
            val valueMicros = adValue.valueMicros
            TapMindLog.d("Native", "valueMicros: $valueMicros")
            adMobManager.apiUtils.callImpressionRequestAPI(
                adData.appId.toString(),
                adapter.adapterId.toString(),
                adData.placementId.toString(),
                "Native",
                "revenue",
                "",
                adapter.partner.toString(),
                "SUCCESS",
                adData.requestId.toString(),
                adData.versionId.toString(),
                nativeAd.responseInfo?.responseId.toString(),
                adapterName,
                sdkVersion,
                valueMicros,
                country,
                "",
                adPartner
            )
        }
        // The load report carries 0 micros, and the same "null" text applies when responseInfo is
        // missing.
        adMobManager.apiUtils.callImpressionRequestAPI(
            adData.appId.toString(),
            adapter.adapterId.toString(),
            adData.placementId.toString(),
            "Native",
            "onAdLoaded",
            "",
            adapter.partner.toString(),
            "SUCCESS",
            adData.requestId.toString(),
            adData.versionId.toString(),
            nativeAd.responseInfo?.responseId.toString(),
            adapterName,
            sdkVersion,
            0L,
            country,
            "",
            adPartner
        )
    }
}
