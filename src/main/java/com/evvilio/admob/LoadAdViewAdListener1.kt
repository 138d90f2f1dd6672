/*
 * Handles the outcome of one Google Ad Manager banner request for the TapMind banner flow. On
 * success it derives a size label, attaches a paid-event listener that reports revenue, hands the
 * view's callbacks to a listener built by AdMobManager, delivers the view and reports an
 * onAdLoaded event. On failure it may report the error and always forwards it. Both paths first
 * check the shared BannerTagLoadAttempt, and a cancelled attempt suppresses delivery.
 */
package com.evvilio.admob

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.evvilio.adapter.listener.TapMindAdapterError
import com.evvilio.ads.banner.TapMindAdViewAdapterListener
import com.evvilio.banner.BannerEventContext
import com.evvilio.banner.BannerTagLoadAttempt
import com.evvilio.network.AdData
import com.evvilio.network.DataItem
import com.evvilio.tapmindsads.TapMindAdFormat
import com.evvilio.tapmindsads.TapMindLog

/**
 * loadAttempt may be null, and then no cancellation check applies. adapter may also be null, and
 * then its ids are reported as the text "null", because toString on a null reference yields that.
 */
class LoadAdViewAdListener1(private val loadAttempt: BannerTagLoadAttempt?, private val adView: AdManagerAdView, private val adapter: DataItem?, private val manager: AdMobManager, private val adFormat: TapMindAdFormat, private val listener: TapMindAdViewAdapterListener, private val adData: AdData, private val adapterName: String?, private val sdkVersion:String?, private val country: String?, private val adPartner: String?, private val context: Context?, private val bannerEventContext: BannerEventContext?) :
    AdListener() {
    override fun onAdLoaded() {
        // For a cancelled attempt, the listener is swapped out before destroy so that later
        // callbacks from this view no longer reach this object. Exceptions from teardown are
        // swallowed.
        if (loadAttempt != null && loadAttempt.cancelled) {
            try {
                adView.adListener = BannerTagLoadAttempt.NO_OP_AD_LISTENER
                adView.destroy()
            } catch (ignored: Exception) {
            }
            return
        }
        TapMindLog.d("Banner", "GAM tag loaded priority=${adapter?.priority} unit=${adapter?.adUnitId}")

        val sizeArray = adView.adSize
        // Match DataItem.sizes to get label/sizeId.
        val matchedSize = run {
            // With no adapter or no sizes list, there is no match and the label is empty. For
            // example, a 320x50 view takes the sizeId of the first 320x50 entry in sizes.
            val list = adapter?.sizes ?: return@run null
            list.firstOrNull {
                it.width == sizeArray?.width &&
                        it.height == sizeArray?.height
            }
        }

        val sizeLabel = matchedSize?.sizeId ?: ""

        // After a load that was not cancelled, each paid event is reported as "revenue" with the
        // SDK's valueMicros unchanged. The size label is captured at load time, and the response
        // id is read when the event fires.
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

        // Attach the AdView listener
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
        // From this point the manager's AdViewListener receives this view's callbacks, so the
        // forwarders at the bottom of this class only act before a successful load.
        if (manager.adViewListener != null) {
            adView.adListener = manager.adViewListener!!
        }
        // The attempt is checked again after delivery; if it has been cancelled by then, no
        // onAdLoaded event is reported.
        listener.onAdViewAdLoaded(adView)
        if (loadAttempt != null && loadAttempt.cancelled) return
        // A load report always carries a value of 0, and revenue is reported only by the
        // paid-event listener.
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
        // A failure on a cancelled attempt is neither reported nor forwarded.
        if (loadAttempt != null && loadAttempt.cancelled) return
        TapMindLog.w("Banner", "GAM tag fail priority=${adapter?.priority} code=${adError.code} msg=${adError.message}")
        // The failure is reported only when there is no BannerEventContext. The report's size is
        // blank because no size is matched on failure.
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
        // Every failure is forwarded with the fixed code 204 and the SDK's message, whatever the
        // SDK error code was.
        listener.onAdViewAdLoadFailed(TapMindAdapterError(204,adError.message))
    }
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
