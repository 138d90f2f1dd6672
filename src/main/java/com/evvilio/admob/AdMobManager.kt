/*
 * Wraps the ad service's load and show calls for banner, interstitial, rewarded, app-open and
 * native ads, one tag's unit id per load. Full-screen ads are cached in maps keyed by the request
 * parameters' hashCode, so a show must pass parameters with the same hash as the load. The
 * full-screen listeners remove a cache entry when its ad is dismissed or fails to show, and they
 * report each event through ApiUtils as an impression request. Banner events go through
 * reportBannerEvent instead, which queues them into an active banner session or sends them
 * directly. All this state lives on one lazily created instance that the inner listener classes
 * reach directly.
 */
package com.evvilio.admob

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.evvilio.adapter.listener.TapMindAdapterError
import com.evvilio.adapter.listener.TapMindAdapterResponseParameters
import com.evvilio.ads.appopen.TapMindAppOpenAdapterListener
import com.evvilio.ads.banner.TapMindAdViewAdapterListener
import com.evvilio.ads.interstitial.TapMindInterstitialAdapterListener
import com.evvilio.ads.native_.TapMindNativeAdAdapterListener
import com.evvilio.ads.native_.TapMindNativeAdImpl
import com.evvilio.ads.reward.TapMindReward
import com.evvilio.ads.reward.TapMindRewardedAdapterListener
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

    /**
     * One ApiUtils instance is shared by every listener and by reportBannerEvent for direct
     * impression reports.
     */
    val apiUtils = ApiUtils()

    /** Loaded full-screen ads (and the rewarded ads' listeners), keyed by the request parameters' hash. */
    val appOpenAds = mutableMapOf<Int, AppOpenAd>()
    /**
     * Keys must equal params.hashCode() at show time. showInterstitialAd reads this map but never
     * removes from it. InterstitialAdListener removes the entry on dismiss or show failure.
     */
    val interstitialAds = mutableMapOf<Int, InterstitialAd>()
    val rewardedAds = mutableMapOf<Int, RewardedAd>()
    /**
     * Stored beside rewardedAds under the same key, because a show needs both the ad and its
     * listener. Both entries are always removed together.
     */
    val rewardedAdListeners = mutableMapOf<Int, RewardedAdListener>()

    /** The latest native ad delivered, and the latest one loaded through [loadNativeAd]. */
    var nativeAd: NativeAd? = null
    var loadedNativeAd: NativeAd? = null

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
        listener: TapMindAdViewAdapterListener,
        adapterName: String,
        sdkVersion: String,
        country: String,
        adPartner: String,
        adSizeWidth: Int,
        adSizeHeight: Int,
        sessionContext: BannerEventContext?,
        loadAttempt: BannerTagLoadAttempt?,
    ) {
        // A tag without a unit id loads with an empty id rather than failing here.
        val unitId = tag.adUnitId.orEmpty()
        // The explicit size wins only when both sides are positive. Example: 320x50 is used as
        // given, while 320x0 falls back to the format's width and height.
        val size = if (adSizeWidth > 0 && adSizeHeight > 0) AdSize(adSizeWidth, adSizeHeight) else AdSize(format.width, format.height)
        // A leading "/" selects the ad-manager view. Both branches build their listener from the
        // same arguments; only the view class and the listener class differ.
        val adView: BaseAdView = if (unitId.startsWith("/")) {
            AdManagerAdView(activity).also {
                it.adListener = LoadAdViewAdListener1(loadAttempt, it, tag, this, format, listener, adData,
                    adapterName, sdkVersion, country, adPartner, activity, sessionContext)
            }
        } else {
            AdView(activity).also {
                it.adListener = LoadAdViewAdListener2(loadAttempt, it, tag, this, format, listener, adData,
                    adapterName, sdkVersion, country, adPartner, activity, sessionContext)
            }
        }
        // The unit id and size are set after the listener and before loadAd, since the ad view
        // needs both before it can load.
        adView.adUnitId = unitId
        adView.adSize = size
        // The view is stored on the attempt before loading, so the attempt already holds it when
        // any load callback fires.
        loadAttempt?.adView = adView
        TapMindLog.d("Banner", "load ${tag.partner} $unitId size=$size")
        // Each banner load sends a new default request; nothing from params is added to it.
        adView.loadAd(AdRequest.Builder().build())
    }

    /** Loads an interstitial for [tag]; the result goes to [listener] (see [AdMobInterstitialLoadCallback]). */
    fun loadInterstitialAd(
        adData: AdData, tag: DataItem, params: TapMindAdapterResponseParameters, context: Context,
        listener: TapMindInterstitialAdapterListener, adapterName: String, sdkVersion: String, country: String, adPartner: String,
    ) {
        // The load start time is taken here and passed to the callback together with the tag and
        // params.
        InterstitialAd.load(context, tag.adUnitId.orEmpty(), AdRequest.Builder().build(),
            AdMobInterstitialLoadCallback(tag, System.currentTimeMillis(), params, this, adData, adapterName, sdkVersion, country, adPartner, listener))
    }

    /** Loads a rewarded ad for [tag]; the result goes to [listener] (see [AdMobRewardedLoadCallback]). */
    fun loadRewardedAd(
        adData: AdData, tag: DataItem, params: TapMindAdapterResponseParameters?, context: Context,
        listener: TapMindRewardedAdapterListener, adapterName: String, sdkVersion: String, country: String, adPartner: String,
    ) {
        // Unlike the other loads, the rewarded callback receives no start time, and params may be
        // null.
        RewardedAd.load(context, tag.adUnitId.orEmpty(), AdRequest.Builder().build(),
            AdMobRewardedLoadCallback(params, this, adData, tag, adapterName, sdkVersion, country, adPartner, listener))
    }

    /** Loads an app-open ad for [tag]; the result goes to [listener] (see [AdMobAppOpenLoadCallback]). */
    fun loadAppOpenAd(
        adData: AdData, tag: DataItem, params: TapMindAdapterResponseParameters, context: Context,
        listener: TapMindAppOpenAdapterListener, adapterName: String, sdkVersion: String, country: String, adPartner: String,
    ) {
        // App-open loads follow the interstitial pattern: a new default request plus the start
        // time.
        AppOpenAd.load(context, tag.adUnitId.orEmpty(), AdRequest.Builder().build(),
            AdMobAppOpenLoadCallback(tag, System.currentTimeMillis(), params, this, adData, adapterName, sdkVersion, country, adPartner, listener))
    }

    /** Loads a native ad for [tag]; the result goes to [listener] (see [AdMobNativeAdListener]). */
    fun loadNativeAd(
        adData: AdData, tag: DataItem, params: TapMindAdapterResponseParameters, context: Context,
        listener: TapMindNativeAdAdapterListener, adapterName: String, sdkVersion: String, country: String, adPartner: String,
    ) {
        // One object serves both as the native-ad callback and as the AdLoader's ad listener, so
        // it receives the loaded ad as well as failures, clicks and impressions. The params and
        // listener hash codes are passed as strings.
        val nativeListener = AdMobNativeAdListener(this, params, context, listener, adData, adapterName, sdkVersion,
            country, adPartner, tag, System.currentTimeMillis(), params.hashCode().toString(), "", listener.hashCode().toString())
        AdLoader.Builder(context, tag.adUnitId.orEmpty()).forNativeAd(nativeListener).withAdListener(nativeListener)
            .build().loadAd(AdRequest.Builder().build())
    }

    /** Shows the interstitial loaded for [params]; without one, [listener] gets a display failure. */
    fun showInterstitialAd(params: TapMindAdapterResponseParameters, activity: Activity, listener: TapMindInterstitialAdapterListener) {
        // The lookup goes by params.hashCode(), so the parameters object used at load time, or one
        // with the same hash, must be passed here. The entry is not removed by this method.
        val ad = interstitialAds[params.hashCode()]
        // With no cached ad the listener gets code -1 and no show is attempted.
        if (ad == null) listener.onInterstitialAdDisplayFailed(TapMindAdapterError(-1, "No interstitial ad loaded")) else ad.show(activity)
    }

    /** Shows the rewarded ad loaded for [params]; without one, [listener] gets a display failure. */
    fun showRewardedAd(params: TapMindAdapterResponseParameters, activity: Activity, listener: TapMindRewardedAdapterListener) {
        // The ad and its listener are looked up under the same hash.
        val ad = rewardedAds[params.hashCode()]
        val adListener = rewardedAdListeners[params.hashCode()]
        // A cached ad with no stored listener also counts as "no ad". Otherwise the stored
        // listener is passed to show, so it receives the earned reward.
        if (ad == null || adListener == null) listener.onRewardedAdDisplayFailed(TapMindAdapterError(-1, "No rewarded ad loaded"))
        else ad.show(activity, adListener)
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
        // The queue path needs both a context and a session context; missing either one sends the
        // event immediately. Only the direct path uses requestId (empty if null) and the fixed ad
        // type "Banner".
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
        /**
         * Every banner event here is reported as SUCCESS, with an empty message and value 0.
         * responseId is nullable, so a null becomes the text "null".
         */
        private fun report(event: String) = reportBannerEvent(
            context, bannerEventContext, adData.appId.toString(), adapterId, adData.placementId.toString(),
            event, "", partner, "SUCCESS", adData.requestId, adData.versionId.toString(),
            responseId.toString(), adapterName, sdkVersion, 0L, country, size, adPartner
        )

        /**
         * The report is sent before the host is told the banner was displayed.
         */
        override fun onAdImpression() {
            report("onAdImpression")
            tapMindAdViewAdapterListener.onAdViewAdDisplayed()
        }

        override fun onAdClicked() {
            report("onAdClicked")
            tapMindAdViewAdapterListener.onAdViewAdClicked()
        }

        /**
         * Expand and collapse are only passed to the host and are not reported.
         */
        override fun onAdOpened() {
            tapMindAdViewAdapterListener.onAdViewAdExpanded()
        }

        override fun onAdClosed() {
            tapMindAdViewAdapterListener.onAdViewAdCollapsed()
        }
    }

    /** What the full-screen listeners share: each event of the shown ad is reported as [adType]. */
    abstract inner class FullScreenListener(
        private val adData: AdData,
        private val adType: String,
        private val adapterId: String,
        private val partner: String,
        private val adapterName: String,
        private val responseId: String?,
        private val sdkVersion: String,
        private val country: String,
        private val sizeId: String,
        private val adPartner: String,
    ) : FullScreenContentCallback() {
        /**
         * With the defaults, an ordinary event is SUCCESS with no message. Show failures pass the
         * ad service's message and FAILURE. Value is always 0 for these reports.
         */
        protected fun report(event: String, message: String = "", result: String = "SUCCESS") = apiUtils.callImpressionRequestAPI(
            adData.appId.toString(), adapterId, adData.placementId.toString(), adType, event, message, partner, result,
            adData.requestId.toString(), adData.versionId.toString(), responseId.toString(), adapterName, sdkVersion, 0L,
            country, sizeId, adPartner
        )
    }

    /** Events of a shown app-open ad; each is reported, and the ad leaves the cache once closed. */
    inner class AppOpenAdListener(
        adData: AdData,
        private val listener: TapMindAppOpenAdapterListener,
        adapterId: String,
        partner: String,
        adapterName: String,
        responseId: String?,
        sdkVersion: String,
        country: String,
        sizeId: String,
        adPartner: String,
        private val adUnitHashCode: Int,
    ) : FullScreenListener(adData, "AppOpen", adapterId, partner, adapterName, responseId, sdkVersion, country, sizeId, adPartner) {
        /**
         * App-open events are only reported, because the app-open listener interface has load
         * callbacks only.
         */
        override fun onAdShowedFullScreenContent() = report("onAdShowedFullScreenContent")
        override fun onAdImpression() = report("onAdImpression")
        override fun onAdClicked() = report("onAdClicked")

        override fun onAdDismissedFullScreenContent() {
            // The entry is dropped by the stored hash. After that, a show for the same parameters
            // finds nothing until a new load caches another ad.
            appOpenAds.remove(adUnitHashCode)
            report("onAdDismissedFullScreenContent")
        }

        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            appOpenAds.remove(adUnitHashCode)
            // A show failure is reported as FAILURE with the ad service's message.
            report("onAdFailedToShowFullScreenContent", error.message, "FAILURE")
        }
    }

    /** Events of a shown interstitial, reported and passed to [listener]; the ad leaves the cache once closed. */
    inner class InterstitialAdListener(
        adData: AdData,
        private val listener: TapMindInterstitialAdapterListener,
        adapterId: String,
        partner: String,
        adapterName: String,
        responseId: String?,
        sdkVersion: String,
        country: String,
        sizeId: String,
        adPartner: String,
        private val adUnitHashCode: Int,
    ) : FullScreenListener(adData, "Interstitial", adapterId, partner, adapterName, responseId, sdkVersion, country, sizeId, adPartner) {
        override fun onAdShowedFullScreenContent() {
            report("onAdShowedFullScreenContent")
            listener.onInterstitialAdDisplayed()
        }

        override fun onAdImpression() = report("onAdImpression")

        override fun onAdClicked() {
            report("onAdClicked")
            listener.onInterstitialAdClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            // The cache entry is removed before the host hears onInterstitialAdHidden.
            interstitialAds.remove(adUnitHashCode)
            report("onAdDismissedFullScreenContent")
            listener.onInterstitialAdHidden()
        }

        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            interstitialAds.remove(adUnitHashCode)
            report("onAdFailedToShowFullScreenContent", error.message, "FAILURE")
            // The ad service's code and message are passed through unchanged, unlike the -1 used
            // when no ad is cached.
            listener.onInterstitialAdDisplayFailed(TapMindAdapterError(error.code, error.message))
        }
    }

    /**
     * Events of a shown rewarded ad, reported and passed to [listener], the earned reward included;
     * the ad leaves the cache once closed.
     */
    inner class RewardedAdListener(
        private val listener: TapMindRewardedAdapterListener,
        adData: AdData,
        adapterId: String,
        partner: String,
        responseId: String?,
        adapterName: String,
        sdkVersion: String,
        country: String,
        sizeId: String,
        adPartner: String,
        private val requestHashCode: Int,
    ) : FullScreenListener(adData, "Rewarded", adapterId, partner, adapterName, responseId, sdkVersion, country, sizeId, adPartner), OnUserEarnedRewardListener {
        /**
         * Each event is reported first and then passed to the host listener.
         */
        override fun onAdShowedFullScreenContent() {
            report("onAdShowedFullScreenContent")
            listener.onRewardedAdDisplayed()
        }

        override fun onAdImpression() = report("onAdImpression")

        override fun onAdClicked() {
            report("onAdClicked")
            listener.onRewardedAdClicked()
        }

        /**
         * The reward type and amount are copied into a new TapMindReward at the moment the reward
         * is earned.
         */
        override fun onUserEarnedReward(reward: RewardItem) {
            report("onUserEarnedReward")
            listener.onUserRewarded(object : TapMindReward {
                override val label: String = reward.type
                override val amount: Int = reward.amount
            })
        }

        override fun onAdDismissedFullScreenContent() {
            // The ad and its listener leave their maps together, keeping the two maps in step for
            // later shows.
            rewardedAds.remove(requestHashCode)
            rewardedAdListeners.remove(requestHashCode)
            report("onAdDismissedFullScreenContent")
            listener.onRewardedAdHidden()
        }

        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            // The same two removals as on dismiss, so a failed show also clears the cache for
            // these parameters.
            rewardedAds.remove(requestHashCode)
            rewardedAdListeners.remove(requestHashCode)
            report("onAdFailedToShowFullScreenContent", error.message, "FAILURE")
            listener.onRewardedAdDisplayFailed(TapMindAdapterError(error.code, error.message))
        }
    }

    /**
     * Native load listener: a loaded ad becomes the manager's [nativeAd] and reaches [listener] as
     * the SDK's own native ad; clicks and impressions are passed on.
     */
    open class NativeAdListener(
        parameters: TapMindAdapterResponseParameters?,
        context: Context,
        private val listener: TapMindNativeAdAdapterListener,
        adData: AdData,
        cachedHashCode: String,
        moPubTypeHash: String,
        listenerHash: String,
        adapterName: String,
        sdkVersion: String,
        country: String,
        sizeId: String,
        adPartner: String,
    ) : AdListener(), NativeAd.OnNativeAdLoadedListener {
        /**
         * The ad is stored on the singleton, so each newly delivered native ad replaces the
         * previous one. The host receives a new TapMindNativeAdImpl along with a null Bundle.
         */
        override fun onNativeAdLoaded(nativeAd: NativeAd) {
            getInstance().nativeAd = nativeAd
            listener.onNativeAdLoaded(TapMindNativeAdImpl(), null)
        }

        /**
         * Impressions and clicks are passed to the host without any report being sent.
         */
        override fun onAdImpression() {
            listener.onNativeAdDisplayed(null)
        }

        override fun onAdClicked() {
            listener.onNativeAdClicked()
        }
    }

    companion object {
        /**
         * The lazy delegate creates one shared instance on first use. getInstance and the nested
         * listener classes all reach that same manager.
         */
        private val manager by lazy { AdMobManager() }

        @JvmStatic
        fun getInstance(): AdMobManager = manager
    }
}
