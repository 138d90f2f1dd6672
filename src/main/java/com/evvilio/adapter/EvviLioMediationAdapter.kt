/*
 * Routes each mediation-adapter load (interstitial, rewarded, native, banner) through one
 * pipeline. A bid request is built from the global payload, sent on an IO coroutine, and its
 * result is handled back on the main thread. Interstitial, rewarded and native loads try the bid's
 * tags one at a time. They wrap the caller's listener so that a failed tag moves on to the next
 * tag instead of reaching the caller. Banners hand the whole tag list to the banner session
 * manager. Shows are passed to the ad-service manager, which finds the ad cached under the same
 * parameters' hash. Payload fields are read at call time, so they reflect whichever payload was
 * set last.
 */
package com.evvilio.adapter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evvilio.adapter.listener.TapMindAdapterError
import com.evvilio.adapter.listener.TapMindAdapterResponseParameters
import com.evvilio.admob.AdMobManager
import com.evvilio.ads.banner.TapMindAdViewAdapter
import com.evvilio.ads.banner.TapMindAdViewAdapterListener
import com.evvilio.ads.interstitial.TapMindInterstitialAdapterListener
import com.evvilio.ads.native_.TapMindNativeAdAdapterListener
import com.evvilio.ads.native_.TapMindNativeAdapter
import com.evvilio.ads.reward.TapMindRewardedAdapterListener
import com.evvilio.banner.BannerSessionManager
import com.evvilio.network.AdData
import com.evvilio.network.AdRequest
import com.evvilio.network.AdRequestPayloadHolder
import com.evvilio.network.AdRestManagerImpl
import com.evvilio.network.DataItem
import com.evvilio.network.Failure
import com.evvilio.network.Success
import com.evvilio.tapmindsads.AdapterActivityHolder
import com.evvilio.tapmindsads.TapMindAdFormat
import com.evvilio.tapmindsads.TapMindLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Where the mediation adapters hand every load and show. A load sends a bid request built from
 * the adapters' latest [AdRequestPayloadHolder.payload], then loads the bid's tags (its "2" list)
 * in order through [AdMobManager] until one fills (banners through
 * [BannerSessionManager.createAndLoad]); results go to the adapter's listener on the main thread.
 */
class EvviLioMediationAdapter private constructor() : TapMindAdViewAdapter, TapMindNativeAdapter {

    /**
     * SupervisorJob keeps one failed bid coroutine from cancelling the scope, so later bids can
     * still launch. The bid request runs on the IO dispatcher, off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Every bid result is posted through this handler. Because of that, listener callbacks and the
     * per-tag ad-service loads start on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadInterstitialAd(params: TapMindAdapterResponseParameters, context: Context, listener: TapMindInterstitialAdapterListener) {
        // A failed tag is absorbed by tagListener below. The caller sees
        // onInterstitialAdLoadFailed only when the bid itself fails or when every tag has failed.
        // Example: with three tags where the first two fail and the third fills, the caller gets
        // the load success and no failure.
        bid("Interstitial", null, { listener.onInterstitialAdLoadFailed(it) }) { adData ->
            loadTags(adData, { listener.onInterstitialAdLoadFailed(it) }) { tag, next ->
                val tagListener = object : TapMindInterstitialAdapterListener by listener {
                    // Delegation passes every other callback (loaded, clicked, hidden and so on)
                    // straight to the caller's listener. Only the load failure is redirected to
                    // the next tag, and that tag's error is dropped.
                    override fun onInterstitialAdLoadFailed(error: TapMindAdapterError?) = next()
                }
                manager().loadInterstitialAd(adData, tag, params, context, tagListener, ADAPTER_NAME, sdkVersion(), country(), adPartner())
            }
        }
    }

    fun loadRewardedAd(params: TapMindAdapterResponseParameters?, context: Context, listener: TapMindRewardedAdapterListener) {
        bid("Rewarded", null, { listener.onRewardedAdLoadFailed(it) }) { adData ->
            loadTags(adData, { listener.onRewardedAdLoadFailed(it) }) { tag, next ->
                val tagListener = object : TapMindRewardedAdapterListener by listener {
                    // Same per-tag redirection as for interstitials. Only the caller's
                    // load-failure callback is replaced.
                    override fun onRewardedAdLoadFailed(error: TapMindAdapterError) = next()
                }
                manager().loadRewardedAd(adData, tag, params, context, tagListener, ADAPTER_NAME, sdkVersion(), country(), adPartner())
            }
        }
    }

    override fun loadNativeAd(
        parameters: TapMindAdapterResponseParameters,
        context: Context?,
        desiredAssetCount: Int,
        listener: TapMindNativeAdAdapterListener
    ) {
        // A null context falls back to the held activity. With neither available, the load fails
        // at once with 204 and no bid request is sent.
        val ctx = context ?: AdapterActivityHolder.getActivity()
            ?: return listener.onNativeAdLoadFailed(TapMindAdapterError(204, "No context"))
        bid("Native", null, { listener.onNativeAdLoadFailed(it) }) { adData ->
            loadTags(adData, { listener.onNativeAdLoadFailed(it) }) { tag, next ->
                val tagListener = object : TapMindNativeAdAdapterListener by listener {
                    override fun onNativeAdLoadFailed(error: TapMindAdapterError) = next()
                }
                manager().loadNativeAd(adData, tag, parameters, ctx, tagListener, ADAPTER_NAME, sdkVersion(), country(), adPartner())
            }
        }
    }

    override fun loadAdViewAd(
        parameters: TapMindAdapterResponseParameters,
        adSize: TapMindAdFormat?,
        context: Context,
        adapterListener: TapMindAdViewAdapterListener?
    ) {
        // With no listener there is nobody to report to, so the load returns before any bid
        // request is made.
        val host = adapterListener ?: return
        // A missing size defaults to BANNER. Its width and height then override the payload's size
        // in the bid request and become the banner's size.
        val format = adSize ?: TapMindAdFormat.BANNER
        // Banners skip loadTags: the whole tag list goes to BannerSessionManager. bid only calls
        // this block when the list is non-empty, so orEmpty never yields an empty list here.
        bid("Banner", format, { host.onAdViewAdLoadFailed(it) }) { adData ->
            BannerSessionManager.createAndLoad(
                params = parameters, format = format, context = context, hostListener = host,
                tags = adData.adapters.orEmpty(), adData = adData, adapterName = ADAPTER_NAME,
                sdkVersion = sdkVersion(), country = country(), adPartner = adPartner(),
                adSizeWidth = format.width, adSizeHeight = format.height,
                placementName = AdRequestPayloadHolder.payload?.placementName,
            )
        }
    }

    /** Shows the interstitial loaded for [params]; without one, [listener] gets a display failure. */
    fun showInterstitialAd(params: TapMindAdapterResponseParameters, activity: Activity, listener: TapMindInterstitialAdapterListener) =
        manager().showInterstitialAd(params, activity, listener)

    /** Shows the rewarded ad loaded for [params]; without one, [listener] gets a display failure. */
    fun showRewardedAd(params: TapMindAdapterResponseParameters, activity: Activity, listener: TapMindRewardedAdapterListener) =
        manager().showRewardedAd(params, activity, listener)

    private fun manager() = AdMobManager.getInstance()
    /**
     * Each of these helpers returns an empty string when no payload has been set or the field is
     * null, because the manager's parameters are non-null strings.
     */
    private fun sdkVersion() = AdRequestPayloadHolder.payload?.sdkVersion.orEmpty()
    private fun country() = AdRequestPayloadHolder.payload?.country.orEmpty()
    private fun adPartner() = AdRequestPayloadHolder.payload?.adPartner.orEmpty()

    /**
     * Sends the bid request for [adType]; a bid with tags goes to [onBid], anything else to
     * [onFail] as error 204, both on the main thread.
     */
    private fun bid(adType: String, format: TapMindAdFormat?, onFail: (TapMindAdapterError) -> Unit, onBid: (AdData) -> Unit) {
        // The payload is read once per request. A null payload still produces a request, with an
        // empty packageName and null in the other payload fields.
        val payload = AdRequestPayloadHolder.payload
        val request = AdRequest(
            appName = payload?.appName,
            packageName = payload?.packageName.orEmpty(),
            placementName = payload?.placementName,
            appVersion = payload?.appVersion,
            appVersionCode = payload?.appVersionCode,
            platformName = "Android",
            sdkName = "dev",
            adType = adType,
            country = payload?.country,
            sdkVersion = payload?.sdkVersion,
            adPartner = payload?.adPartner,
            placementFlag = payload?.placementFlag,
            isLowSpec = false,
            adSizeWidth = format?.width ?: payload?.adSizeWidth,
            adSizeHeight = format?.height ?: payload?.adSizeHeight,
        )
        // The request object is built on the caller's thread. Only the bid call runs inside the
        // coroutine.
        scope.launch {
            val result = AdRestManagerImpl().bidRequest(request)
            mainHandler.post {
                // Both casts use as?, so a Success whose data is not an AdData is treated the same
                // as no ad.
                val adData = (result as? Success)?.data as? AdData
                // Branch order matters. A bid with at least one tag goes to onBid. A Failure
                // passes its server error message. Anything else, including a Success with null or
                // empty adapters, gets the fixed message. Every failure uses code 204.
                when {
                    adData != null && !adData.adapters.isNullOrEmpty() -> onBid(adData)
                    result is Failure -> onFail(TapMindAdapterError(204, result.error.errorMessage))
                    else -> onFail(TapMindAdapterError(204, "No ad in the bid response"))
                }
            }
        }
    }

    /** Tries the bid's tags in order: [load] calls its next() when a tag fails; [onFail] once all failed. */
    private fun loadTags(adData: AdData, onFail: (TapMindAdapterError) -> Unit, load: (DataItem, next: () -> Unit) -> Unit) {
        // Tags are tried in list order. An empty list goes straight to the final failure.
        val tags = adData.adapters.orEmpty()
        fun tryTag(index: Int) {
            // Example with two tags: tryTag(0) loads tag 0, and its failure calls next(), which
            // runs tryTag(1). That tag's failure runs tryTag(2), and since 2 >= 2 the combined 204
            // is reported exactly once.
            if (index >= tags.size) return onFail(TapMindAdapterError(204, "No fill from all networks"))
            TapMindLog.d("Adapter", "${adData.adType} tag ${index + 1}/${tags.size} ${tags[index].partner} ${tags[index].adUnitId}")
            // The chain advances only from a tag's failure callback, so tags load strictly one
            // after another, never in parallel. A tag that neither fails nor succeeds stalls the
            // chain there.
            load(tags[index]) { tryTag(index + 1) }
        }
        tryTag(0)
    }

    companion object {
        private const val ADAPTER_NAME = "TapMindAdapter"
        /**
         * The lazy delegate is synchronized by default, so every getInstance caller shares one
         * adapter with one coroutine scope and one main-thread handler.
         */
        private val adapter by lazy { EvviLioMediationAdapter() }

        @JvmStatic
        fun getInstance(): EvviLioMediationAdapter = adapter
    }
}
