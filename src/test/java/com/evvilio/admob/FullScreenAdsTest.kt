package com.evvilio.admob

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.evvilio.Params
import com.evvilio.ads.appopen.TapMindAppOpenAdapterListener
import com.evvilio.ads.interstitial.TapMindInterstitialAdapterListener
import com.evvilio.ads.native_.TapMindNativeAdAdapterListener
import com.evvilio.ads.native_.TapMindNativeAdImpl
import com.evvilio.ads.reward.TapMindRewardedAdapterListener
import com.evvilio.network.AdData
import com.evvilio.network.ApiClient
import com.evvilio.network.DataItem
import com.evvilio.recorder
import com.evvilio.standin.AdServerStandIn
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FullScreenAdsTest {
    private lateinit var server: AdServerStandIn
    private lateinit var activity: Activity
    /**
     * The manager is a process-wide instance, so its caches and loaded native ad carry over from
     * one case to the next.
     */
    private val manager = AdMobManager.getInstance()
    private val data = AdData(appId = 1001, placementId = 2002, requestId = "req", versionId = 1)
    /**
     * Holds reports that arrived while another report was being awaited, so they can still be
     * matched later.
     */
    private val seen = mutableListOf<JsonObject>()
    private val log = mutableListOf<String>()
    private val args = mutableListOf<Array<Any?>>()

    @Before fun setUp() {
        server = AdServerStandIn.start()
        ApiClient.setBaseUrl(server.baseUrl())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After fun tearDown() = server.close()

    /**
     * Runs every task now pending on the main looper, which is where the load and show callbacks
     * are delivered.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun tag(unit: String) = DataItem(unit, "admob", 1, 7)
    private fun <T> host(type: Class<T>) = recorder(type, log, args)

    /** The impression report of [adType] and [event] the server got. */
    private fun report(adType: String, event: String): JsonObject {
        // One five-second deadline covers the whole search, not each take.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            // A matched report is removed, so the same report cannot satisfy a later search.
            seen.firstOrNull { it["adType"].asString == adType && it["event"].asString == event }?.let { seen.remove(it); return it }
            // If nothing arrives before the deadline, take yields null and the !! fails the case.
            seen += server.take("/impression-v3", end - System.currentTimeMillis())!!.json()
        }
    }

    /**
     * Reads creative_id from the Bundle passed as the first argument of the given recorded call.
     */
    private fun creativeId(call: Int) = (args[call][0] as Bundle).getString("creative_id")

    @Test fun interstitialFillIsCachedReportedAndItsPaidEventSent() {
        val p = Params("i")
        val l = host(TapMindInterstitialAdapterListener::class.java)
        manager.loadInterstitialAd(data, tag("i-fill-paid1500"), p, activity, l, "ad", "3.0.5", "US", "ironSource")
        idle()
        // The cache is keyed by the Params identity hash.
        assertNotNull(manager.interstitialAds[p.hashCode()])
        assertEquals("resp-i-fill-paid1500", creativeId(0))
        val loaded = report("Interstitial", "onAdLoaded")
        assertEquals("SUCCESS", loaded["result"].asString)
        assertEquals("resp-i-fill-paid1500", loaded["response_id"].asString)
        manager.showInterstitialAd(p, activity, l)
        idle()
        // Showing must add exactly displayed and then hidden after the earlier loaded callback.
        assertEquals(listOf("onInterstitialAdLoaded()", "onInterstitialAdDisplayed()", "onInterstitialAdHidden()"), log)
        // The revenue amount arrives as the string "1500".
        assertEquals("1500", report("Interstitial", "revenue")["amount"].asString)
    }

    @Test fun appOpenFillIsCachedReportedAndItsPaidEventSent() {
        val p = Params("a")
        manager.loadAppOpenAd(data, tag("a-fill-paid1500"), p, activity, host(TapMindAppOpenAdapterListener::class.java), "ad", "3.0.5", "US", "ironSource")
        idle()
        assertNotNull(manager.appOpenAds[p.hashCode()])
        assertEquals(listOf("onAppOpenAdLoaded()"), log)
        assertEquals("resp-a-fill-paid1500", creativeId(0))
        assertEquals("SUCCESS", report("AppOpen", "onAdLoaded")["result"].asString)
        // The app open ad is shown through the cached object itself, not through a manager method.
        manager.appOpenAds[p.hashCode()]!!.show(activity)
        idle()
        assertEquals("1500", report("AppOpen", "revenue")["amount"].asString)
    }

    @Test fun rewardedFillThenShowSendsDisplayedRewardAndHidden() {
        val p = Params("r")
        val l = host(TapMindRewardedAdapterListener::class.java)
        manager.loadRewardedAd(data, tag("r-fill"), p, activity, l, "ad", "3.0.5", "US", "ironSource")
        idle()
        assertEquals("resp-r-fill", creativeId(0))
        manager.showRewardedAd(p, activity, l)
        idle()
        // The reward callback must come after displayed and before hidden.
        assertEquals(listOf("onRewardedAdLoaded()", "onRewardedAdDisplayed()", "onUserRewarded()", "onRewardedAdHidden()"), log)
    }

    @Test fun nativeFillSetsTheLoadedAd() {
        // Cleared first because the shared manager may still hold a native ad from another case.
        manager.loadedNativeAd = null
        manager.loadNativeAd(data, tag("n-fill"), Params("n"), activity, host(TapMindNativeAdAdapterListener::class.java), "ad", "3.0.5", "US", "ironSource")
        idle()
        assertNotNull(manager.loadedNativeAd)
        assertEquals(listOf("onNativeAdLoaded()"), log)
        assertTrue(args[0][0] is TapMindNativeAdImpl)
    }

    @Test fun loadFailuresGive204AndAreReportedAsFailures() {
        manager.loadNativeAd(data, tag("n-fill-first"), Params("n0"), activity, host(TapMindNativeAdAdapterListener::class.java), "ad", "3.0.5", "US", "ironSource")
        idle()
        // Drops the callback from the earlier native fill, so only the four failure callbacks are
        // compared.
        log.clear()
        manager.loadInterstitialAd(data, tag("x-fail"), Params("x1"), activity, host(TapMindInterstitialAdapterListener::class.java), "ad", "3.0.5", "US", "ironSource")
        manager.loadRewardedAd(data, tag("x-fail"), Params("x2"), activity, host(TapMindRewardedAdapterListener::class.java), "ad", "3.0.5", "US", "ironSource")
        manager.loadAppOpenAd(data, tag("x-fail"), Params("x3"), activity, host(TapMindAppOpenAdapterListener::class.java), "ad", "3.0.5", "US", "ironSource")
        manager.loadNativeAd(data, tag("x-fail"), Params("x4"), activity, host(TapMindNativeAdAdapterListener::class.java), "ad", "3.0.5", "US", "ironSource")
        // A single idle after all four loads, with the callbacks expected in the same order as the
        // loads.
        idle()
        assertEquals(listOf("onInterstitialAdLoadFailed(204,No fill.)", "onRewardedAdLoadFailed(204,No fill.)",
            "onAppOpenAdLoadFailed(204,No fill.)", "onNativeAdLoadFailed(204,No fill.)"), log)
        for (type in listOf("Interstitial", "Rewarded", "AppOpen", "Native")) {
            val failed = report(type, "onAdFailedToLoad")
            assertEquals(type, "FAILURE", failed["result"].asString)
            // A failed load reports an empty response_id.
            assertEquals(type, "", failed["response_id"].asString)
        }
    }
}
