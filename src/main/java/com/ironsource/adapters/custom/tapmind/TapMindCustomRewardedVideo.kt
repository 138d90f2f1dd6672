/*
 * Bridges the EvviLio rewarded ad flow to ironSource's BaseRewardedVideo. loadAd builds a request
 * payload from app info and ad data, then in a message on the main looper creates a request object
 * and a callback listener and asks the EvviLioMediationAdapter singleton to load. A main-looper
 * timer reports a no-fill failure if no load callback arrives within
 * AdapterActivityHolder.timeoutMs, and the isAdResponseReceived latch and loadGeneration counter
 * let only the first outcome of the current load through. Each successful load appends its request
 * and listener to two parallel queues, which isAdAvailable checks and showAd consumes oldest
 * first. Display, click, reward and close callbacks go to the ironSource listener given at load
 * time.
 */
package com.ironsource.adapters.custom.tapmind

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.model.NetworkSettings
import com.evvilio.adapter.EvviLioMediationAdapter
import com.evvilio.adapter.listener.TapMindAdapterError
import com.evvilio.adapter.listener.TapMindAdapterResponseParameters
import com.evvilio.ads.reward.TapMindReward
import com.evvilio.ads.reward.TapMindRewardedAdapterListener
import com.evvilio.network.AdRequestPayload
import com.evvilio.network.AdRequestPayloadHolder
import com.evvilio.tapmindsads.AdapterActivityHolder

import java.util.Locale

class TapMindCustomRewardedVideo(networkSettings: NetworkSettings) :
    BaseRewardedVideo<TapMindCustomAdapter>(networkSettings) {

    private val TAG = "TapMindAdapter"
    private val TAG1 = "TapMindCustomRewardedVideo"
    /**
     * Holds only load timeout runnables, so the callbacks' clearing of all its messages cancels
     * timeouts and nothing else.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())
    /**
     * Parallel queues: entry i of loadedRequests pairs with entry i of loadedListeners. A
     * successful load appends to both and showAd removes index 0 from both, so they must always
     * change together.
     */
    private val loadedRequests = mutableListOf<TapMindAdapterResponseParameters>()
    private val loadedListeners = mutableListOf<TapMindRewardedAdapterListener>()

    /**
     * Set while a load is in flight so loadAd ignores overlapping calls. It is cleared by the
     * timeout, by either load outcome, and also by the hide and display-failure callbacks.
     */
    private var isRewardedLoading = false
    private var request: TapMindAdapterResponseParameters? = null
    private var tapMindRewardedAdapterListener: TapMindRewardedAdapterListener? = null

    /**
     * First-outcome latch for the current load: whichever of timeout, load success or load failure
     * sets it first is the only one reported. Volatile so writes are visible across threads.
     */
    @Volatile
    private var isAdResponseReceived = false

    /**
     * Bumped once per started load, and each listener captures its own value. Example: load A gets
     * 1 and times out, load B then gets 2, and a late success from A compares 1 with 2 and returns
     * without touching the queues.
     */
    @Volatile
    private var loadGeneration = 0

    /**
     * Availability depends only on whether a loaded request is queued; adData is not consulted.
     */
    override fun isAdAvailable(adData: AdData): Boolean =
        loadedRequests.isNotEmpty()

    override fun loadAd(
        adData: AdData,
        context: Context,
        rewardedVideoAdListener: RewardedVideoAdListener
    ) {
        // Runs before the in-flight check, so every call registers its context, including calls
        // that are then ignored.
        AdapterActivityHolder.register(context)
        // While a load is in flight a second call does not start another request, and it leaves
        // the running load's latch and timer alone.
        if (isRewardedLoading) {
            return
        }
        // The latch is reset and the generation taken before the timer is armed, so the timer and
        // the listener built below both belong to this load.
        isAdResponseReceived = false
        val generation = ++loadGeneration

        val timeoutMs = AdapterActivityHolder.timeoutMs
        // The load callbacks clear every pending timer at once.
        timeoutHandler.postDelayed({
            // If a load callback already set the latch the timeout does nothing; otherwise it
            // claims the latch so any later load callback is dropped.
            if (!isAdResponseReceived) {
                isAdResponseReceived = true
                isRewardedLoading = false
                Handler(Looper.getMainLooper()).post {
                    rewardedVideoAdListener.onAdLoadFailed(
                        AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 1001,
                        "Ad request timeout after $timeoutMs ms"
                    )
                }
            }
        }, timeoutMs)

        isRewardedLoading = true
        val serverData = adData.getAdUnitData()
        for ((key, value) in serverData) {
        }

        // Extract networkId from adData and configuration
        val networkId = serverData["networkId"] as? String ?: ""
        // A missing or non-String placementcode gives an empty code, which selects environment 4
        // instead of 1 in the payload.
        val placementCode = adData.getConfiguration()["placementcode"] as? String ?: ""

        val response = GeoProviderIronSource
        val appInfo = response.getAppInfo(context)
        // The country comes from the device's default locale; it is handed to
        // GeoProviderIronSource.get and also placed in the payload.
        val country = Locale.getDefault().country
        response.get(country)

        val payload = AdRequestPayload(
            app = appInfo.appName,
            placementCode = placementCode,
            appVersion = appInfo.versionName,
            adType = "Rewarded",
            country = country,
            bundle = appInfo.packageName,
            mediatorAdapterClassName = "TapMindCustomRewardedVideo",
            mediatorAdapterVersion = response.SDK_VERSION,
            appVersionCode = appInfo.versionCode,
            mediationProvider = "ironSource",
            environment = if (placementCode.isNotEmpty()) 1 else 4,
            debug = appInfo.isDebuggable
        )



        // Request, listener and load call are created in a posted main-looper message, so the
        // timeout is already running when the load starts.
        Handler(Looper.getMainLooper()).post {

            // networkId serves as both the ad unit id and the third-party placement id; consent
            // values are fixed: consent granted, not do-not-sell, not age restricted, not testing.
            request = object : TapMindAdapterResponseParameters {
                override fun isDoNotSell(): Boolean? = false
                override fun getThirdPartyAdPlacementId(): String = networkId
                override fun getLocalExtraParameters(): Map<String, Any?> = emptyMap()
                override fun getBidResponse(): String = ""
                override fun getAdUnitId(): String = networkId
                override fun getConsentString(): String = ""
                override fun hasUserConsent(): Boolean? = true
                override fun isAgeRestrictedUser(): Boolean? = false
                override fun isTesting(): Boolean = false
                override fun getCustomParameters(): Bundle = Bundle()
                override fun getServerParameters(): Bundle = Bundle()
            }
            // Kept in a field so a successful load can queue it beside its request; it captures
            // this call's generation and rewardedVideoAdListener.
            tapMindRewardedAdapterListener = object : TapMindRewardedAdapterListener {

                override fun onRewardedAdLoaded() {
                    // Drops the callback if the timeout or an earlier callback already answered
                    // this load, or if it comes from an older load.
                    if (isAdResponseReceived || generation != loadGeneration) return
                    isAdResponseReceived = true
                    timeoutHandler.removeCallbacksAndMessages(null) // cancel timeout

                    loadedRequests.add(request!!)
                    loadedListeners.add(tapMindRewardedAdapterListener!!)
                    isRewardedLoading = false
                    rewardedVideoAdListener.onAdLoadSuccess()
                }

                // Same path as the no-argument overload; the bundle is ignored.
                override fun onRewardedAdLoaded(bundle: Bundle?) {
                    if (isAdResponseReceived || generation != loadGeneration) return
                    isAdResponseReceived = true
                    timeoutHandler.removeCallbacksAndMessages(null) // cancel timeout

                    loadedRequests.add(request!!)
                    loadedListeners.add(tapMindRewardedAdapterListener!!)
                    isRewardedLoading = false
                    rewardedVideoAdListener.onAdLoadSuccess()
                }


                // Passes the same latch and generation checks as success, then reports the
                // network's code and message typed as an internal error; nothing is queued.
                override fun onRewardedAdLoadFailed(error: TapMindAdapterError) {
                    if (isAdResponseReceived || generation != loadGeneration) return
                    isAdResponseReceived = true
                    timeoutHandler.removeCallbacksAndMessages(null) // cancel timeout

                    isRewardedLoading = false
                    rewardedVideoAdListener.onAdLoadFailed(
                        AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                        error.errorCode,
                        error.message
                    )
                }

                // Both displayed overloads report opened, started and visible, though they order
                // started and visible differently.
                override fun onRewardedAdDisplayed(extraInfo: Bundle) {
                    rewardedVideoAdListener.onAdOpened()
                    rewardedVideoAdListener.onAdStarted()
                    rewardedVideoAdListener.onAdVisible()
                }


                override fun onRewardedAdDisplayed() {
                    rewardedVideoAdListener.onAdOpened()
                    rewardedVideoAdListener.onAdVisible()
                    rewardedVideoAdListener.onAdStarted()
                }

                // Clearing the loading flag here lets the next loadAd start a request.
                override fun onRewardedAdHidden() {
                    isRewardedLoading = false
                    rewardedVideoAdListener.onAdClosed()
                }

                override fun onRewardedAdHidden(extraInfo: Bundle?) {
                    isRewardedLoading = false
                    rewardedVideoAdListener.onAdClosed()
                }


                override fun onRewardedAdClicked() {
                    rewardedVideoAdListener.onAdClicked()
                }

                override fun onRewardedAdClicked(extraInfo: Bundle?) {
                    rewardedVideoAdListener.onAdClicked()
                }


                // Clears the loading flag and forwards the network's code and message as a show
                // failure.
                override fun onRewardedAdDisplayFailed(error: TapMindAdapterError?) {
                    isRewardedLoading = false
                    rewardedVideoAdListener.onAdShowFailed(error!!.errorCode, error.message)
                }

                override fun onRewardedAdDisplayFailed(error: TapMindAdapterError?, extraInfo: Bundle?) {
                    isRewardedLoading = false
                    rewardedVideoAdListener.onAdShowFailed(error!!.errorCode, error.message)
                }


                // Reward amount and type are not passed on; ironSource only gets onAdRewarded.
                override fun onUserRewarded(reward: TapMindReward) {
                    rewardedVideoAdListener.onAdRewarded()
                }

                override fun onUserRewarded(reward: TapMindReward?, extraInfo: Bundle?) {
                    rewardedVideoAdListener.onAdRewarded()
                }



            }
            // The payload holder is shared with the native adapter, so whichever payload was set
            // last is in place when loadRewardedAd is called.
            AdRequestPayloadHolder.setPayload(payload)
            EvviLioMediationAdapter.getInstance()
                .loadRewardedAd(request, context, tapMindRewardedAdapterListener!!)

        }

    }
    override fun showAd(
        adData: AdData,
        activity: Activity,
        rewardedVideoAdListener: RewardedVideoAdListener
    ) {

        // With nothing queued the show fails at once through the listener passed to showAd.
        if (loadedRequests.isEmpty()) {
            rewardedVideoAdListener.onAdShowFailed(510, "Rewarded ad not ready")
            return
        }

        // The oldest pair is removed before the show is tried, so a show that later fails still
        // consumes it.
        val requestToShow = loadedRequests.removeAt(0)
        val listenerToShow = loadedListeners.removeAt(0)
        // The activity held by AdapterActivityHolder takes precedence over the one ironSource
        // passes.
        val safeActivity = AdapterActivityHolder.activity ?: activity

        if (!safeActivity.isFinishing && !safeActivity.isDestroyed) {
            EvviLioMediationAdapter.getInstance()
                .showRewardedAd(requestToShow, safeActivity, listenerToShow)
        } else {
            // If the chosen activity is finishing or destroyed, the show waits until
            // runWhenResumed fires and checks the activity again; if that one is also unusable,
            // the failure goes to the showAd listener.
            AdapterActivityHolder.runWhenResumed {
                val activityNow = AdapterActivityHolder.activity ?: activity
                if (!activityNow.isFinishing && !activityNow.isDestroyed) {
                    EvviLioMediationAdapter.getInstance()
                        .showRewardedAd(requestToShow, activityNow, listenerToShow)
                } else {
                    rewardedVideoAdListener.onAdShowFailed(-1, "No active activity found")
                }
            }
        }
    }




    /**
     * Does nothing; queued ads stay until showAd removes them.
     */
    override fun destroyAd(adData: AdData) {}
}
