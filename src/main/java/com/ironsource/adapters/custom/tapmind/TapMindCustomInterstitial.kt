/*
 * Bridges ironSource's custom interstitial adapter API to the EvviLio mediation adapter. loadAd
 * builds a request payload and a parameters object, posts a load call to the main thread, and
 * races it against a timeout posted on timeoutHandler. Results come back through one listener
 * object per load, which checks isAdResponseReceived and loadGeneration so that only the first
 * outcome of the newest load reaches the ironSource listener. A successful load stores its
 * request/listener pair in loadedAds, which is what isAdAvailable reads. showAd hands the first
 * stored pair back to EvviLio, and the display or display-failure callbacks remove it again.
 */
package com.ironsource.adapters.custom.tapmind

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.model.NetworkSettings
import com.evvilio.adapter.EvviLioMediationAdapter
import com.evvilio.adapter.listener.TapMindAdapterError
import com.evvilio.adapter.listener.TapMindAdapterResponseParameters
import com.evvilio.ads.interstitial.TapMindInterstitialAdapterListener
import com.evvilio.network.AdRequestPayload
import com.evvilio.network.AdRequestPayloadHolder
import com.evvilio.tapmindsads.AdapterActivityHolder
import com.evvilio.tapmindsads.TapMindLog

import java.util.Locale

/**
 * One instance keeps state across loads: the flags, counter and list below are shared between
 * loadAd, the timeout runnable and every listener it creates.
 */
class TapMindCustomInterstitial(networkSettings: NetworkSettings) : BaseInterstitial<TapMindCustomAdapter>(networkSettings) {

    /**
     * Set true when a load starts and set false on timeout, on either load outcome and on hide.
     */
    internal var isAdLoading: Boolean = false
    /**
     * Latch for the current load: the first of timeout, success or failure sets it, and the ones
     * after it see it set and return. Volatile makes a write on one thread visible to the others.
     */
    @Volatile
    internal var isAdResponseReceived = false
    /**
     * Incremented by each loadAd, and each listener captures the value. For example, after a
     * second load makes it 2, callbacks of the first load still hold 1, fail the check and are
     * dropped.
     */
    @Volatile
    private var loadGeneration = 0
    private val TAG = "TapMindAdapter"
    internal val TAG1 = "AdmobInterstitialCustomEventLoader"

    /**
     * Holds successful loads in arrival order. Pair equality depends on the request and listener
     * objects of one loadAd call, so the exact pair added on load can be removed on display.
     */
    internal val loadedAds = mutableListOf<Pair<TapMindAdapterResponseParameters, TapMindInterstitialAdapterListener>>()

    /**
     * Used only for the load timeout. removeCallbacksAndMessages(null) in the listeners clears
     * every pending runnable on this handler, including a timeout of an earlier load that is still
     * queued.
     */
    internal val timeoutHandler = Handler(Looper.getMainLooper())

    /**
     * Availability means only that at least one loaded entry remains that was neither displayed nor
     * refused; adData is not consulted.
     */
    override fun isAdAvailable(adData: AdData): Boolean {
        return loadedAds.isNotEmpty()
    }

    override fun loadAd(
        adData: AdData,
        context: Context,
        interstitialAdListener: InterstitialAdListener
    ) {

        AdapterActivityHolder.register(context)
        // AdapterActivityHolder supplies both this timeout and, in showAd, the activity preferred
        // for display.
        val timeout = AdapterActivityHolder.timeoutMs
        // Reset the latch and take a new generation before posting the timeout, so the runnable
        // and the listener below both work against this load's state.
        isAdResponseReceived = false
        val generation = ++loadGeneration
        // If no outcome arrives within timeout ms, this reports no-fill with code 1001 and sets
        // the latch. For example, with a timeout of 5000, a load callback arriving at 6000 ms
        // finds the latch set and returns.
        timeoutHandler.postDelayed({
            if (!isAdResponseReceived) {
                isAdResponseReceived = true// Prevent late success callbacks
                isAdLoading = false

                // Switch to UI thread
                Handler(Looper.getMainLooper()).post {
                    interstitialAdListener.onAdLoadFailed(
                        AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL,
                        1001,
                        "Ad request timeout after $timeout ms"
                    )
                }
            }
        }, timeout)

        isAdLoading = true
        for ((key, value) in adData.adUnitData) {
        }

        // A missing or non-String networkId becomes the empty string, and it serves as both the ad
        // unit id and the third-party placement id of the request.
        val networkId = adData.adUnitData["networkId"] as? String ?: ""

        // The payload's environment below is 1 when this value is non-empty, else 4.
        val placementCode = adData.configuration["placementcode"] as? String ?: ""

        val geoProvider = GeoProviderIronSource
        val appInfo = geoProvider.getAppInfo(context)
        // The country comes from the device default locale, not from adData.
        val countryCode = Locale.getDefault().country
        geoProvider.get(countryCode)

        // The payload is cached through AdRequestPayloadHolder in the posted block, just before this
        // load's own load call, so a load made meanwhile cannot replace it first.
        val payload = AdRequestPayload(
            app = appInfo.appName,
            placementCode = placementCode,
            appVersion = appInfo.versionName,
            adType = "Interstitial",
            country = countryCode,
            bundle = appInfo.packageName,
            mediatorAdapterClassName = "TapMindCustomInterstitial",
            mediatorAdapterVersion = geoProvider.SDK_VERSION,
            appVersionCode = appInfo.versionCode,
            mediationProvider = "ironSource",
            environment = if (placementCode.length > 0) 1 else 4,
            debug = appInfo.isDebuggable
        )

        // The request object, the listener and the EvviLio load call are all created on the main
        // thread, while the payload built above is captured by this block.
        Handler(Looper.getMainLooper()).post {
            // Fixed parameters: empty bundles, bid response and consent string, consent reported
            // as true, and no testing, age-restriction or do-not-sell flags. Only the two ids
            // vary, following networkId.
            val request = object : TapMindAdapterResponseParameters {
                override fun getAdUnitId(): String = networkId
                override fun getThirdPartyAdPlacementId(): String  = networkId
                override fun getServerParameters(): Bundle= Bundle()

                override fun getCustomParameters(): Bundle {
                    return Bundle()
                }

                override fun getBidResponse(): String {
                    return ""
                }

                override fun getConsentString(): String {
                    return ""
                }

                override fun getLocalExtraParameters(): Map<String?, Any?> {
                    return emptyMap<String?, Any?>()
                }

                override fun hasUserConsent(): Boolean  = true
                override fun isTesting(): Boolean  = false
                override fun isAgeRestrictedUser(): Boolean = false
                override fun isDoNotSell(): Boolean  = false

            }
            // Inside this object, `this` is the listener itself, so the pair stored on success
            // equals the pair removed on display.
            val listener = object : TapMindInterstitialAdapterListener {
                override fun onInterstitialAdLoaded() {
                    // A success after the timeout, after a failure, or from an older generation is
                    // dropped here without touching loadedAds.
                    if (isAdResponseReceived || generation != loadGeneration) return // Prevent duplicate
                    isAdResponseReceived = true
                    // Cancels the pending timeout, so no-fill is never reported after this
                    // success.
                    timeoutHandler.removeCallbacksAndMessages(null)
                    loadedAds.add(request to this)

                    isAdLoading=false
                    interstitialAdListener.onAdLoadSuccess()
                }


                // A failure after the timeout or after a success, or one of an earlier load, is only
                // logged, so the mediation listener never hears twice for one request.
                override fun onInterstitialAdLoadFailed(error: TapMindAdapterError?) {
                    if (isAdResponseReceived || generation != loadGeneration) {
                        TapMindLog.d("Interstitial", "$TAG1 : Ignoring late success callback")
                        return
                    }
                    isAdResponseReceived = true
                    timeoutHandler.removeCallbacksAndMessages(null)
                    TapMindLog.d(
                        "Interstitial", TAG1 + " : " + "onAdFailedToLoad " + error?.errorCode + " " + error?.errorMessage
                    )
                    isAdLoading = false
                        interstitialAdListener.onAdLoadFailed(
                            AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                            error!!.errorCode, error.message
                        )


                }

                override fun onInterstitialAdDisplayed() {

                    TapMindLog.d("Interstitial", "$TAG1 : onInterstitialAdDisplayed")
                    // Removes this load's own entry (the pair showAd picked with first()); when the
                    // Bundle overload fires too, it finds nothing left to remove.
                    loadedAds.remove(request to this)
                    interstitialAdListener.onAdOpened()

                }

                override fun onInterstitialAdHidden() {
                    isAdLoading=false
                    TapMindLog.d("Interstitial", "$TAG1 : onInterstitialAdHidden")
                    interstitialAdListener.onAdClosed()

                }

                override fun onInterstitialAdClicked() {
                    TapMindLog.d("Interstitial", "$TAG1 : onInterstitialAdClicked")
                    interstitialAdListener.onAdClicked()

                }

                // Mirrors the plain overload: whichever fires first stores the entry, and the
                // second one sees the latch already set.
                override fun onInterstitialAdLoaded(extraInfo: Bundle?) {
                    if (isAdResponseReceived || generation != loadGeneration) return // Prevent duplicate
                    isAdResponseReceived = true
                    timeoutHandler.removeCallbacksAndMessages(null)
                    loadedAds.add(request to this)

                    isAdLoading=false
                    interstitialAdListener.onAdLoadSuccess()
                }

                override fun onInterstitialAdDisplayFailed(
                    error: TapMindAdapterError?
                ) {
                    TapMindLog.d(
                        "Interstitial", TAG1 + " : " + "onAdFailedToLoad " + error?.errorCode + " " + error?.errorMessage
                    )
                    // Dropping the entry keeps isAdAvailable from offering an ad that could not be
                    // shown.
                    loadedAds.remove(request to this)
                    interstitialAdListener.onAdShowFailed(
                        error!!.errorCode,
                        error.message
                    )
                }


                override fun onInterstitialAdDisplayed(extraInfo: Bundle?) {
                    TapMindLog.d(
                        "Interstitial",
                        "$TAG1 : onInterstitialAdDisplayed Bundle"
                    )
                    loadedAds.remove(request to this)
                    interstitialAdListener.onAdOpened()
                }

                override fun onInterstitialAdHidden(extraInfo: Bundle?) {
                    isAdLoading=false
                    interstitialAdListener.onAdClosed()

                }

                override fun onInterstitialAdDisplayFailed(
                    error: TapMindAdapterError?,
                    extraInfo: Bundle?,
                ) {
                    TapMindLog.d(
                        "Interstitial", TAG1 + " : " + "onAdFailedToLoad " + error?.errorCode + " " + error?.errorMessage
                    )
                    loadedAds.remove(request to this)
                    interstitialAdListener.onAdShowFailed(error!!.errorCode, error.message)
                }


                override fun onInterstitialAdClicked(extraInfo: Bundle?) {
                    TapMindLog.d("Interstitial", "$TAG1 : onInterstitialAdClicked Bundle")
                    interstitialAdListener.onAdClicked()

                }

            }
            // Cache the payload
            AdRequestPayloadHolder.setPayload(payload)
            // The load goes to the shared EvviLio instance, and its outcome arrives only through
            // the listener.
            EvviLioMediationAdapter.getInstance().loadInterstitialAd(
                request,
                context,
                listener
            )

        }
    }

    override fun showAd(
        adData: AdData,
        activity: Activity,
        interstitialAdListener: InterstitialAdListener
    ) {
        // With nothing loaded, the show fails at once with -1 instead of calling EvviLio.
        if (loadedAds.isEmpty()) {
            interstitialAdListener.onAdShowFailed(-1, "No loaded interstitial")
            return
        }
        // Pick the next available ad (but don't remove yet)
        val (params, listener) = loadedAds.first()

        // Prefers the activity tracked by AdapterActivityHolder and falls back to the one
        // ironSource passed.
        val currentActivity = AdapterActivityHolder.activity ?: activity

        // A finishing or destroyed activity cannot host the ad, so display waits for
        // runWhenResumed. The activity is then looked up again, and if it is still unusable the
        // show fails with -1.
        if (!currentActivity.isFinishing && !currentActivity.isDestroyed) {
            TapMindLog.e("Interstitial", "Showing request=" + params.hashCode())
            EvviLioMediationAdapter.getInstance().showInterstitialAd(params, currentActivity, listener)
        } else {
            AdapterActivityHolder.runWhenResumed {
                val safeActivity = AdapterActivityHolder.activity ?: activity
                if (!safeActivity.isFinishing && !safeActivity.isDestroyed) {
                    EvviLioMediationAdapter.getInstance().showInterstitialAd(params, safeActivity, listener)
                } else {
                    interstitialAdListener.onAdShowFailed(-1, "No active activity")
                }
            }
        }

    }

    /**
     * Nothing is released here; entries leave loadedAds only through the display and
     * display-failure callbacks.
     */
    override fun destroyAd(adData: AdData) { /* no-op */ }


}
