/*
 * Handles the load result of one standard AdMob banner AdView for the TapMind flow. A successful
 * load derives a size label from the adapter's configured sizes, installs revenue reporting, moves
 * the view's callbacks to the manager's AdViewListener, delivers the view and reports the load. A
 * failure may be reported and is always forwarded. A cancelled BannerTagLoadAttempt stops both
 * paths.
 */
package com.evvilio.admob

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.evvilio.adapter.listener.TapMindAdapterError
import com.evvilio.ads.banner.TapMindAdViewAdapterListener
import com.evvilio.banner.BannerEventContext
import com.evvilio.banner.BannerTagLoadAttempt
import com.evvilio.network.AdData
import com.evvilio.network.DataItem
import com.evvilio.tapmindsads.TapMindAdFormat
import com.evvilio.tapmindsads.TapMindLog

/**
 * With a null loadAttempt, results are never treated as cancelled. With a null adapter, the
 * adapter fields in reports become the string "null".
 */
class LoadAdViewAdListener2(private val loadAttempt: BannerTagLoadAttempt?, private val adView: AdView, private val adapter: DataItem?, private val manager: AdMobManager, private val adFormat: TapMindAdFormat, private val listener: TapMindAdViewAdapterListener, private val adData: AdData, private val adapterName: String?, private val sdkVersion:String?, private val country: String?, private val adPartner: String?, private val context: Context?, private val bannerEventContext: BannerEventContext?) :
    AdListener(){
    override fun onAdLoaded() {
        // A view that loads after cancellation is not delivered. It is detached from this listener
        // and destroyed, and any exception from that teardown is ignored.
        if (loadAttempt != null && loadAttempt.cancelled) {
            try {
                adView.adListener = BannerTagLoadAttempt.NO_OP_AD_LISTENER
                adView.destroy()
            } catch (ignored: Exception) {
            }
            return
        }
        val sizeArray = adView.adSize
        // Match DataItem.sizes to get label/sizeId.
        val matchedSize = run {
            // The first entry whose width and height equal the view's size wins. For example, a
            // 300x250 view matched against entries of 320x50 and 300x250 takes the second entry's
            // sizeId.
            val list = adapter?.sizes ?: return@run null
            list.firstOrNull {
                it.width == sizeArray?.width &&
                        it.height == sizeArray?.height
            }
        }
        // An empty label means that no configured size matched or that there was no adapter.
        val sizeLabel = matchedSize?.sizeId ?: ""
        // Revenue events use the raw valueMicros from the SDK and reuse the size label fixed at
        // load.
        adView.onPaidEventListener = OnPaidEventListener { adValue ->
            val rawValueMicros = adValue.valueMicros
            TapMindLog.d(
                "Banner",
                "revenue valueMicros=${rawValueMicros} priority=${adapter?.priority}"
            )
            manager.reportBannerEvent(
                context = context,
                bannerEventContext = bannerEventContext,
                appId = adData.appId.toString(),
                adapterId = adapter?.adapterId.toString(),
                placementId = adData.placementId.toString(),
                eventType = "revenue",
                message = "",
                partner = adapter?.partner.toString(),
                status = "SUCCESS",
                requestId = adData.requestId,
                versionId = adData.versionId.toString(),
                responseId = adView.responseInfo?.responseId.toString(),
                adapterName = adapterName,
                sdkVersion = sdkVersion,
                value = rawValueMicros,
                country = country,
                size = sizeLabel.toString(),
                adPartner = adPartner
            )
        }
        // The new AdViewListener carries the same report fields as this load, including the
        // matched size label and the current response id.
        manager.adViewListener = manager.AdViewListener(
            adFormat = adFormat,
            tapMindAdViewAdapterListener = listener,
            adapterId = adapter?.adapterId.toString(),
            partner = adapter?.partner.toString(),
            adData = adData,
            responseId = adView.responseInfo?.responseId,
            adapterName = adapterName,
            sdkVersion = sdkVersion,
            country = country,
            size = sizeLabel.toString(),
            adPartner = adPartner,
            context = context,
            bannerEventContext = bannerEventContext
        )
        // After this assignment, open, click and close callbacks go to the manager's listener
        // rather than to the overrides at the bottom of this class.
        if (manager.adViewListener != null) {
            adView.adListener = manager.adViewListener!!
        }
        listener.onAdViewAdLoaded(adView)
        // Cancellation is checked again here, after delivery; a cancelled attempt skips only the
        // onAdLoaded report, and the view stays delivered.
        if (loadAttempt != null && loadAttempt.cancelled) return
        // The load event always reports a value of 0.
        manager.reportBannerEvent(
            context = context,
            bannerEventContext = bannerEventContext,
            appId = adData.appId.toString(),
            adapterId = adapter?.adapterId.toString(),
            placementId = adData.placementId.toString(),
            eventType = "onAdLoaded",
            message = "",
            partner = adapter?.partner.toString(),
            status = "SUCCESS",
            requestId = adData.requestId,
            versionId = adData.versionId.toString(),
            responseId = adView.responseInfo?.responseId.toString(),
            adapterName = adapterName,
            sdkVersion = sdkVersion,
            value = 0L,
            country = country,
            size = sizeLabel.toString(),
            adPartner = adPartner
        )
    }
    override fun onAdFailedToLoad(adError: LoadAdError) {
        // Failures on a cancelled attempt are dropped without any report or callback.
        if (loadAttempt != null && loadAttempt.cancelled) return
        TapMindLog.w("Banner", "Banner failed at priority=${adapter?.priority}, error=${adError.code}")
        // When a BannerEventContext exists, the failure is not reported here and only goes to the
        // listener.
        if (bannerEventContext == null) {
            manager.reportBannerEvent(
                context = context,
                bannerEventContext = bannerEventContext,
                appId = adData.appId.toString(),
                adapterId = adapter?.adapterId.toString(),
                placementId = adData.placementId.toString(),
                eventType = "onAdFailedToLoad",
                message = adError.message,
                partner = adapter?.partner.toString(),
                status = "FAILURE",
                requestId = adData.requestId,
                versionId = adData.versionId.toString(),
                responseId = adView.responseInfo?.responseId.toString(),
                country = country,
                adapterName = adapterName,
                sdkVersion = sdkVersion,
                value = 0L,
                size = "",
                adPartner = adPartner
            )
        }
        // The adapter error always uses code 204; the SDK's own code appears only in the warning
        // log.
        listener.onAdViewAdLoadFailed(TapMindAdapterError(204,adError.message))
    }
    /**
     * These forwarders receive events only until a successful load installs the manager's
     * listener.
     */
    override fun onAdOpened() {
        listener.onAdViewAdDisplayed()
    }
    override fun onAdClicked() {
        listener.onAdViewAdClicked()
    }
    override fun onAdClosed() {
        listener.onAdViewAdHidden()
    }
}
