/*
 * Robolectric tests that run the mediation adapters from end to end. setUp starts a new HTTP
 * server for each test, points the API client at it and builds a new activity. Each test then
 * calls init, loadAd, showAd or isAdAvailable and compares the listener calls collected in log
 * with an exact ordered list. A load fetches its bid over HTTP, so tests use idleUntil to drain
 * the main looper until the expected callbacks arrive. They use idleFor to move the looper's clock
 * past a load timeout. That timeout is the shared static AdapterActivityHolder.timeoutMs, which
 * tearDown sets back to 10 seconds.
 */
package com.ironsource.adapters.custom.tapmind

import android.app.Activity
import android.os.Looper
import android.view.View
import com.evvilio.Params
import com.evvilio.adapter.EvviLioMediationAdapter
import com.evvilio.ads.banner.TapMindAdViewAdapterListener
import com.evvilio.ads.interstitial.TapMindInterstitialAdapterListener
import com.evvilio.banner.BannerSessionManager
import com.evvilio.network.AdRequestPayload
import com.evvilio.network.AdRequestPayloadHolder
import com.evvilio.network.ApiClient
import com.evvilio.recorder
import com.evvilio.standin.AdServerStandIn
import com.evvilio.tapmindsads.AdapterActivityHolder
import com.evvilio.tapmindsads.SDKState
import com.evvilio.tapmindsads.TapMindAdFormat
import com.evvilio.tapmindsads.TapMindSdkStateManager
import com.google.android.gms.ads.StandInAdUnits
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.NativeAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.model.NetworkSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TapMindAdaptersTest {
    private lateinit var server: AdServerStandIn
    private lateinit var activity: Activity
    /**
     * Entries read as method(args), e.g. onInitSuccess(). Every listener a test builds writes
     * here, so assertions see one ordered sequence across shows and loads.
     */
    private val log = mutableListOf<String>()
    /**
     * Settings handed to each adapter constructor in these tests.
     */
    private val settings = NetworkSettings("TapMind")

    @Before fun setUp() {
        // Each test gets its own server, so a failStatus set in one test, or a bid request it
        // sends, is not seen by the next.
        server = AdServerStandIn.start()
        // Sends the adapters' bid requests to the server just started.
        ApiClient.setBaseUrl(server.baseUrl())
        // setup() takes the activity through create, start and resume, so adapters get an activity
        // in the foreground.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After fun tearDown() {
        // Several tests lower the shared timeout to 0, 50 or 1000 ms. Without this reset, later
        // tests would time out early.
        AdapterActivityHolder.timeoutMs = 10_000L
        server.close()
    }

    /** What the host hands an adapter: the placement code names the tags the stand-in bid returns. */
    private fun adData(placement: String) = AdData(null, mapOf("placementcode" to placement), mapOf("networkId" to "net-1"))
    /**
     * Builds a listener of the given interface whose calls are added to log, so any adapter
     * callback can be asserted by name and arguments.
     */
    private fun <T> host(type: Class<T>) = recorder(type, log)
    /**
     * Runs main-looper tasks while moving its clock forward by ms. This is how tests fire load
     * timeouts without waiting in real time.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Idles the main looper (clock held) until [cond], while the bid goes over HTTP. */
    private fun idleUntil(cond: () -> Boolean) {
        // Deadline of 5 seconds of wall-clock time (5,000,000,000 ns). The bid's HTTP round trip
        // needs real time to pass, not looper time.
        val end = System.nanoTime() + 5_000_000_000
        while (!cond() && System.nanoTime() < end) {
            // Each pass runs whatever the finished bid posted to the main thread, then sleeps 10
            // ms so the network work can go on.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A last drain picks up callbacks posted after the final check. If the condition still
        // fails, the assertion message is the whole log.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(log.toString(), cond())
    }

    @Test fun initSucceedsOnceReadyAndFailsWhenKilled() {
        val adapter = TapMindCustomAdapter()
        assertEquals("2.1.21", adapter.adapterVersion)
        assertEquals("3.0.5", adapter.networkSDKVersion)
        // The SDK state is a shared singleton. It is reset first so an earlier test that killed it
        // cannot change what init reports.
        TapMindSdkStateManager.reset()
        adapter.init(adData(""), activity, host(NetworkInitializationListener::class.java))
        assertEquals(SDKState.READY, TapMindSdkStateManager.sdkState.get())
        // A second init while READY still succeeds, which gives the second onInitSuccess() in the
        // expected log.
        adapter.init(adData(""), activity, host(NetworkInitializationListener::class.java))
        // After kill(), init fails with code 1000 and the state name KILLED in its message.
        TapMindSdkStateManager.kill()
        adapter.init(adData(""), activity, host(NetworkInitializationListener::class.java))
        assertEquals(listOf("onInitSuccess()", "onInitSuccess()", "onInitFailed(1000,SDK state: KILLED)"), log)
        // Puts the state back so later tests can initialise after the kill.
        TapMindSdkStateManager.reset()
    }

    @Test fun interstitialLoadsThroughTheBidAndShows() {
        val interstitial = TapMindCustomInterstitial(settings)
        val l = host(InterstitialAdListener::class.java)
        // Showing before any load fails at once with -1 "No loaded interstitial", which is the
        // first log entry.
        interstitial.showAd(adData("it-fill"), activity, l)
        // The placement lists a failing tag before a filling one, yet the load still ends in
        // onAdLoadSuccess().
        interstitial.loadAd(adData("it-fail,it-fill"), activity, l)
        // Two entries are expected here: the earlier show failure and the load success.
        idleUntil { log.size == 2 }
        // take() waits up to 5000 ms for a request on /bid-request. Its JSON body must carry the
        // placement code unchanged.
        assertEquals("it-fail,it-fill", server.take("/bid-request", 5000).json()["placementName"].asString)
        assertTrue(interstitial.isAdAvailable(adData("")))
        // The show opens and closes once the looper runs. Afterwards isAdAvailable is false, so
        // one load is good for one show.
        interstitial.showAd(adData("it-fill"), activity, l)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onAdShowFailed(-1,No loaded interstitial)", "onAdLoadSuccess()", "onAdOpened()", "onAdClosed()"), log)
        assertFalse(interstitial.isAdAvailable(adData("")))
    }

    /**
     * Both formats are loaded back to back. Each unit must be loaded exactly once, so neither bid
     * lands on the other format's unit or loads twice.
     */
    @Test fun interstitialAndRewardedLoadedBackToBackEachBidForItsOwnUnit() {
        TapMindCustomInterstitial(settings).loadAd(adData("it3-fill"), activity, host(InterstitialAdListener::class.java))
        TapMindCustomRewardedVideo(settings).loadAd(adData("rv3-fill"), activity, host(RewardedVideoAdListener::class.java))
        idleUntil { log.size == 2 }
        assertEquals(listOf(1, 1), listOf(StandInAdUnits.loadCount("it3-fill"), StandInAdUnits.loadCount("rv3-fill")))
    }

    @Test fun aRefusedInterstitialShowLeavesTheNextLoadShowable() {
        val interstitial = TapMindCustomInterstitial(settings)
        val l = host(InterstitialAdListener::class.java)
        interstitial.loadAd(adData("it4-fill"), activity, l)
        idleUntil { log.size == 1 }
        // The activity is finished before the looper runs the show, and the show fails with code 1
        // "The ad has already been shown.".
        interstitial.showAd(adData(""), activity, l)
        activity.finish()
        shadowOf(Looper.getMainLooper()).idle()
        val next = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A new load with the same adapter and a new activity must still give an ad that shows
        // normally after that refused show.
        interstitial.loadAd(adData("it4-fill"), next, l)
        idleUntil { log.size == 3 }
        interstitial.showAd(adData(""), next, l)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onAdLoadSuccess()", "onAdShowFailed(1,The ad has already been shown.)", "onAdLoadSuccess()",
            "onAdOpened()", "onAdClosed()"), log)
    }

    @Test fun interstitialTimeoutFailsOnceAndALateFillIsIgnored() {
        // With a 50 ms timeout, idleFor(50) moves the clock just far enough for the timeout to
        // fire before any fill.
        AdapterActivityHolder.timeoutMs = 50
        val interstitial = TapMindCustomInterstitial(settings)
        interstitial.loadAd(adData("late-fill"), activity, host(InterstitialAdListener::class.java))
        idleFor(50)
        // Then waits in real time until the unit was loaded, so the fill arrives after the timeout
        // has already failed the load.
        idleUntil { StandInAdUnits.loadCount("late-fill") > 0 }
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one failure is logged, with code 1001 and the timeout in ms. The late fill adds
        // no success and leaves nothing available.
        assertEquals(listOf("onAdLoadFailed(ADAPTER_ERROR_TYPE_NO_FILL,1001,Ad request timeout after 50 ms)"), log)
        assertFalse(interstitial.isAdAvailable(adData("")))
    }

    /** Loads unit "<prefix>-late-fill" with a 0 ms timeout, then "<prefix>-silent" with 1000 ms; each must time out once. */
    private fun lateFillOfATimedOutLoadThenANewLoad(prefix: String, load: (String) -> Unit) {
        // With a 0 ms timeout, the first load times out as soon as the looper runs, before its bid
        // can come back.
        AdapterActivityHolder.timeoutMs = 0
        load("$prefix-late-fill")
        shadowOf(Looper.getMainLooper()).idle()
        // The second load waits 1000 ms on a unit whose expected outcome is its own timeout.
        AdapterActivityHolder.timeoutMs = 1000
        load("$prefix-silent")
        // Waits until the first unit's late fill has really arrived while the second load is still
        // pending. A stray result could then be taken for the second load's.
        idleUntil { StandInAdUnits.loadCount("$prefix-late-fill") > 0 }
        // Fires the second load's timer. The log must hold exactly one timeout per load, in order,
        // and no success.
        idleFor(1000)
        assertEquals(listOf("onAdLoadFailed(ADAPTER_ERROR_TYPE_NO_FILL,1001,Ad request timeout after 0 ms)",
            "onAdLoadFailed(ADAPTER_ERROR_TYPE_NO_FILL,1001,Ad request timeout after 1000 ms)"), log)
    }

    @Test fun aLateFillOfATimedOutInterstitialLeavesTheNextLoadItsOwnResult() {
        val interstitial = TapMindCustomInterstitial(settings)
        val l = host(InterstitialAdListener::class.java)
        lateFillOfATimedOutLoadThenANewLoad("it5") { interstitial.loadAd(adData(it), activity, l) }
    }

    @Test fun rewardedLoadsShowsAndRewards() {
        val rewarded = TapMindCustomRewardedVideo(settings)
        val l = host(RewardedVideoAdListener::class.java)
        // Showing before any load fails with 510 "Rewarded ad not ready".
        rewarded.showAd(adData("rv-fill"), activity, l)
        rewarded.loadAd(adData("rv-fill"), activity, l)
        idleUntil { log.size == 2 }
        rewarded.showAd(adData("rv-fill"), activity, l)
        // One idle delivers the whole show: opened, visible, started, rewarded and closed, in that
        // order.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onAdShowFailed(510,Rewarded ad not ready)", "onAdLoadSuccess()", "onAdOpened()",
            "onAdVisible()", "onAdStarted()", "onAdRewarded()", "onAdClosed()"), log)
    }

    @Test fun aSecondRewardedCallDuringALoadLeavesItsTimerAlone() {
        // Timeline with a 1000 ms timeout: the first load starts at t=0, a repeat call comes at
        // t=500 and a filling load at t=1000.
        AdapterActivityHolder.timeoutMs = 1000
        val rewarded = TapMindCustomRewardedVideo(settings)
        val l = host(RewardedVideoAdListener::class.java)
        rewarded.loadAd(adData("rv2-silent"), activity, l)
        idleFor(500)
        // This call arrives mid-load and must not restart the first load's timer, or the timeout
        // would move to t=1500.
        rewarded.loadAd(adData("rv2-silent"), activity, l)
        idleFor(500)
        // By now the first load has timed out, which is the single failure. This load then fills
        // and logs onAdLoadSuccess().
        rewarded.loadAd(adData("rv2-fill"), activity, l)
        idleFor(600)
        idleUntil { log.size == 2 }
        assertEquals(listOf("onAdLoadFailed(ADAPTER_ERROR_TYPE_NO_FILL,1001,Ad request timeout after 1000 ms)", "onAdLoadSuccess()"), log)
    }

    @Test fun aLateFillOfATimedOutRewardedLoadLeavesTheNextLoadItsOwnResult() {
        val rewarded = TapMindCustomRewardedVideo(settings)
        val l = host(RewardedVideoAdListener::class.java)
        lateFillOfATimedOutLoadThenANewLoad("rv5") { rewarded.loadAd(adData(it), activity, l) }
        // The late fill must also leave no ad available.
        assertFalse(rewarded.isAdAvailable(adData("")))
    }

    /**
     * The server answers 500, and the load fails as INTERNAL with code 204 and the HTTP status in
     * the message.
     */
    @Test fun aFailedBidFailsTheLoadWith204() {
        server.failStatus = 500
        TapMindCustomInterstitial(settings).loadAd(adData("it-fill"), activity, host(InterstitialAdListener::class.java))
        idleUntil { log.size == 1 }
        assertEquals(listOf("onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL,204,bid-request failed: HTTP 500)"), log)
    }

    @Test fun bannerGoesFromTheBidThroughABannerSession() {
        // This load takes its placement and ad type from the payload holder, not from AdData.
        AdRequestPayloadHolder.setPayload(AdRequestPayload(placementName = "bn-fail,bn-fill", adType = "Banner"))
        val args = mutableListOf<Array<Any?>>()
        // args keeps each callback's arguments. The first argument of the first call is the loaded
        // banner view.
        EvviLioMediationAdapter.getInstance().loadAdViewAd(Params("b"), TapMindAdFormat.MREC, activity,
            recorder(TapMindAdViewAdapterListener::class.java, log, args))
        idleUntil { log.isNotEmpty() }
        assertEquals(listOf("onAdViewAdLoaded()"), log)
        // Ends the session tied to that view so it is not left running past the test.
        BannerSessionManager.destroySessionForView(args[0][0] as View)
        val bid = server.take("/bid-request", 5000).json()
        // An MREC request is sent with width 300. Only the filling unit is loaded, and only once.
        assertEquals(300, bid["adSizeWidth"].asInt)
        assertEquals(1, StandInAdUnits.loadCount("bn-fill"))
    }

    @Test fun anInterstitialBidsForItsOwnFormatAfterABannerLoad() {
        // The holder still says "Banner", as after a banner load. The interstitial must still send
        // adType "Interstitial".
        AdRequestPayloadHolder.setPayload(AdRequestPayload(placementName = "it6-fill", adType = "Banner"))
        EvviLioMediationAdapter.getInstance().loadInterstitialAd(Params("i"), activity, host(TapMindInterstitialAdapterListener::class.java))
        idleUntil { log.isNotEmpty() }
        assertEquals("Interstitial", server.take("/bid-request", 5000).json()["adType"].asString)
    }

    @Test fun nativeFillSucceedsAndFailureIsInternal204() {
        val native = TapMindNativeAdapter(settings)
        native.loadAd(adData("nv-fill"), activity, host(NativeAdListener::class.java))
        idleUntil { log.size == 1 }
        // A non-filling load on the same adapter fails as INTERNAL 204 "No fill from all
        // networks", not as NO_FILL.
        native.loadAd(adData("nv-fail"), activity, host(NativeAdListener::class.java))
        idleUntil { log.size == 2 }
        assertEquals(listOf("onAdLoadSuccess()", "onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL,204,No fill from all networks)"), log)
    }
}
