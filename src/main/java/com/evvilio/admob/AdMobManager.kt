package com.evvilio.admob

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.evvilio.adapter.listener.TapMindAdapterResponseParameters
import com.evvilio.ads.banner.TapMindAdViewAdapterListener
import com.evvilio.banner.BannerEventContext
import com.evvilio.banner.BannerEventReporter
import com.evvilio.banner.BannerTagLoadAttempt
import com.evvilio.network.AdData
import com.evvilio.network.ApiUtils
import com.evvilio.network.DataItem
import com.evvilio.tapmindsads.TapMindAdFormat
import com.evvilio.tapmindsads.TapMindLog

/**
 * Loads and shows the ad service's ads for the SDK (one instance, [getInstance]) and reports
 * their events.
 */
class AdMobManager private constructor() {

    val apiUtils = ApiUtils()

    /** Listener of the latest loaded banner view; it receives that view's later events. */
    var adViewListener: AdViewListener? = null

    /**
     * Loads one banner tag: an ad view (an AdManagerAdView for ad-manager unit ids, which start
     * with "/") for the tag's unit id and the session's size (else the format's), with the load
     * listener for [loadAttempt].
     */
    internal fun loadAdViewAd(
        adData: AdData,
        tag: DataItem,
        params: TapMindAdapterResponseParameters,
        format: TapMindAdFormat,
        activity: Context,
        luckyListener: TapMindAdViewAdapterListener,
        adapterName: String,
        sdkVersion: String,
        country: String,
        adPartner: String,
        adSizeWidth: Int,
        adSizeHeight: Int,
        sessionContext: BannerEventContext?,
        loadAttempt: BannerTagLoadAttempt?,
    ) {
        val unitId = tag.adUnitId.orEmpty()
        val size = if (adSizeWidth > 0 && adSizeHeight > 0) AdSize(adSizeWidth, adSizeHeight) else AdSize(format.width, format.height)
        val adView: BaseAdView = if (unitId.startsWith("/")) {
            AdManagerAdView(activity).also {
                it.adListener = LoadAdViewAdListener1(loadAttempt, it, tag, this, format, luckyListener, adData,
                    adapterName, sdkVersion, country, adPartner, activity, sessionContext)
            }
        } else {
            AdView(activity).also {
                it.adListener = LoadAdViewAdListener2(loadAttempt, it, tag, this, format, luckyListener, adData,
                    adapterName, sdkVersion, country, adPartner, activity, sessionContext)
            }
        }
        adView.adUnitId = unitId
        adView.adSize = size
        loadAttempt?.adView = adView
        TapMindLog.d("Banner", "load ${tag.partner} $unitId size=$size")
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Reports a banner event: queued with the session's context when there is one, else sent at
     * once as an impression report.
     */
    fun reportBannerEvent(
        context: Context?,
        bannerEventContext: BannerEventContext?,
        appId: String,
        adapterId: String,
        placementId: String,
        eventType: String,
        message: String,
        partner: String,
        status: String,
        requestId: String?,
        versionId: String,
        responseId: String,
        adapterName: String?,
        sdkVersion: String?,
        value: Long,
        country: String?,
        size: String,
        adPartner: String?,
    ) {
        if (context != null && bannerEventContext != null) {
            BannerEventReporter.queue(
                context = context,
                eventContext = bannerEventContext,
                appId = appId,
                adapterId = adapterId,
                placementId = placementId,
                event = eventType,
                errorMessage = message,
                partner = partner,
                result = status,
                versionId = versionId,
                responseId = responseId,
                adapterName = adapterName.orEmpty(),
                sdkVersion = sdkVersion.orEmpty(),
                amount = value,
                country = country.orEmpty(),
                sizeId = size,
                adPartner = adPartner.orEmpty()
            )
        } else {
            apiUtils.callImpressionRequestAPI(
                appId, adapterId, placementId, "Banner", eventType, message, partner, status,
                requestId.orEmpty(), versionId, responseId, adapterName.orEmpty(), sdkVersion.orEmpty(),
                value, country.orEmpty(), size, adPartner.orEmpty()
            )
        }
    }

    /**
     * Events of a loaded banner view: the impression is its display, a click is reported, and
     * the opened/closed overlay is its expand/collapse.
     */
    inner class AdViewListener(
        private val adFormat: TapMindAdFormat,
        private val tapMindAdViewAdapterListener: TapMindAdViewAdapterListener,
        private val adapterId: String,
        private val partner: String,
        private val adData: AdData,
        private val responseId: String?,
        private val adapterName: String?,
        private val sdkVersion: String?,
        private val country: String?,
        private val size: String,
        private val adPartner: String?,
        private val context: Context?,
        private val bannerEventContext: BannerEventContext?,
    ) : AdListener() {
        private fun report(event: String) = reportBannerEvent(
            context, bannerEventContext, adData.appId.toString(), adapterId, adData.placementId.toString(),
            event, "", partner, "SUCCESS", adData.requestId, adData.versionId.toString(),
            responseId.toString(), adapterName, sdkVersion, 0L, country, size, adPartner
        )

        override fun onAdImpression() {
            report("onAdImpression")
            tapMindAdViewAdapterListener.onAdViewAdDisplayed()
        }

        override fun onAdClicked() {
            report("onAdClicked")
            tapMindAdViewAdapterListener.onAdViewAdClicked()
        }

        override fun onAdOpened() {
            tapMindAdViewAdapterListener.onAdViewAdExpanded()
        }

        override fun onAdClosed() {
            tapMindAdViewAdapterListener.onAdViewAdCollapsed()
        }
    }

    companion object {
        private val manager by lazy { AdMobManager() }

        @JvmStatic
        fun getInstance(): AdMobManager = manager
    }
}
