package com.evvilio.banner

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.evvilio.Params
import com.evvilio.ads.banner.TapMindAdViewAdapterListener
import com.evvilio.network.AdData
import com.evvilio.network.ApiClient
import com.evvilio.network.DataItem
import com.evvilio.recorder
import com.evvilio.standin.AdServerStandIn
import com.evvilio.tapmindsads.AdapterActivityHolder
import com.evvilio.tapmindsads.TapMindAdFormat
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.StandInAdUnits
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BannerSessionTest {
    private lateinit var server: AdServerStandIn
    private lateinit var activity: Activity
    private val containers = mutableListOf<FrameLayout>()

    @Before fun setUp() {
        server = AdServerStandIn.start()
        ApiClient.setBaseUrl(server.baseUrl())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdapterActivityHolder.register(activity)
    }

    @After fun tearDown() {
        containers.forEach { BannerSessionManager.destroySessionForView(it) }
        idle()
        server.close()
    }

    /**
     * Moves the fake clock forward by ms and runs the tasks that fall due; with 0 it runs only
     * tasks due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Gives tags ascending numbers starting at 1, in order, and the same t to each. With t = 1000
     * a silent tag is abandoned after 1000 ms.
     */
    private fun tags(vararg units: String, t: Int? = null) =
        units.mapIndexed { i, u -> DataItem(u, "admob", i + 1, i + 1, emptyList(), t) }

    /** Loads a banner session for [data]; returns the host's log and the container it got. */
    private fun load(data: AdData, log: MutableList<String> = mutableListOf()): Pair<MutableList<String>, () -> FrameLayout?> {
        val args = mutableListOf<Array<Any?>>()
        BannerSessionManager.createAndLoad(Params("p"), TapMindAdFormat.BANNER, activity,
            recorder(TapMindAdViewAdapterListener::class.java, log, args), emptyList(), data,
            "TapMindAdapter", "3.0.5", "US", "ironSource", 320, 50, "main")
        // The lambda looks up the container lazily, because the host only receives it after
        // idling. It yields the first FrameLayout passed to the host, or null if none was passed,
        // and records it for teardown.
        return log to { (args.firstOrNull { it.firstOrNull() is FrameLayout }?.get(0) as FrameLayout?)?.also { containers += it } }
    }

    /**
     * The shown ad is the container's first child.
     */
    private fun unitShown(container: FrameLayout?) = (container!!.getChildAt(0) as AdView).adUnitId

    /**
     * Puts the 320x50 container inside a 100-tall parent. translationY shifts it so cases can
     * control how much of it is visible.
     */
    private fun show(container: FrameLayout, translationY: Float = 0f): FrameLayout {
        val parent = FrameLayout(activity)
        parent.addView(container, FrameLayout.LayoutParams(320, 50))
        container.translationY = translationY
        activity.setContentView(parent, FrameLayout.LayoutParams(320, 100))
        idle()
        return parent
    }

    @Test fun waterfallSkipsAFailedTagAndTellsTheHostOnce() {
        // The first tag fails and the second fills, and the host must hear only one loaded call.
        val (log, container) = load(AdData(adapters = tags("w1-fail", "w1-fill"), requestId = "r1"))
        idle()
        assertEquals(listOf("onAdViewAdLoaded()"), log)
        assertEquals("w1-fill", unitShown(container()))
    }

    @Test fun allTagsFailingTellsTheHostAndEndsTheSession() {
        val (log, _) = load(AdData(adapters = tags("w2-fail-a", "w2-fail-b")))
        idle()
        assertEquals(listOf("onAdViewAdLoadFailed(204,No fill from all networks)"), log)
        // The session is removed after the last tag fails.
        assertEquals(0, BannerSessionManager.activeSessionCount())
    }

    @Test fun aSilentTagTimesOutAndTheNextIsTried() {
        val (log, container) = load(AdData(adapters = tags("w3-silent", "w3-fill", t = 1000)))
        // At 999 ms the silent tag's 1000 ms timeout has not run out, so the next tag is not yet
        // loaded.
        idle(999)
        assertEquals(0, StandInAdUnits.loadCount("w3-fill"))
        idle(1)
        idle()
        assertEquals(listOf("onAdViewAdLoaded()"), log)
        assertEquals("w3-fill", unitShown(container()))
    }

    @Test fun twoSessionsAtOnceKeepTheirOwnTimeoutsAndFills() {
        // The first session waits out a timeout while the second fills at once. Neither session
        // may affect the other's result.
        val (log1, c1) = load(AdData(adapters = tags("w4-silent", "w4-fill", t = 1000)))
        val (log2, c2) = load(AdData(adapters = tags("w4-fill-b")))
        idle(1000)
        idle()
        assertEquals(listOf("onAdViewAdLoaded()"), log1)
        assertEquals(listOf("onAdViewAdLoaded()"), log2)
        assertEquals("w4-fill", unitShown(c1()))
        assertEquals("w4-fill-b", unitShown(c2()))
    }

    @Test fun refreshMovesTheWinnerLastKeepsTheViewOnNoFillAndStopsAfterTheMisses() {
        val (log, c) = load(AdData(adapters = tags("r-a", "r-b"), enableRefresh = true, refreshDuration = 30000))
        idle()
        val container = c()!!
        show(container)
        assertEquals("r-a", unitShown(container))
        // After 30000 ms the refresh moves the winner r-a last, so r-b loads. r-a stays at one
        // load, and the host sees a second displayed call.
        idle(30000)
        idle()
        assertEquals("r-b", unitShown(container))
        assertEquals(1, StandInAdUnits.loadCount("r-a"))
        assertEquals(listOf("onAdViewAdLoaded()", "onAdViewAdDisplayed()", "onAdViewAdDisplayed()"), log)

        // Refresh uses only n-fail, with a 5000 ms retry and at most 2 attempts. Each miss keeps
        // n-a on screen, and after the second miss even 120000 ms brings no third load.
        val (_, c2) = load(AdData(adapters = tags("n-a"), enableRefresh = true, refreshDuration = 30000,
            retryDuration = 5000, retryAttempts = 2, refreshAdapters = tags("n-fail")))
        idle()
        val second = c2()!!
        show(second)
        idle(30000)
        assertEquals(1, StandInAdUnits.loadCount("n-fail"))
        assertEquals("n-a", unitShown(second))
        idle(5000)
        idle(120000)
        assertEquals(2, StandInAdUnits.loadCount("n-fail"))
        assertEquals("n-a", unitShown(second))
    }

    @Test fun visibilityGateBlocksRefreshBelowThePercent() {
        val (_, c) = load(AdData(adapters = tags("v-a"), enableRefresh = true, refreshDuration = 30000,
            refreshAdapters = tags("v-r"), refreshBannerVisibility = 50))
        idle()
        val container = c()!!
        // A 90-pixel shift leaves only 10 of the container's 50 rows inside the 100-tall parent,
        // which is 20 percent. That is below the 50 percent gate, so no refresh loads.
        show(container, translationY = 90f)
        idle(30000)
        assertEquals(0, StandInAdUnits.loadCount("v-r"))
        container.translationY = 0f
        idle(30000)
        assertEquals(1, StandInAdUnits.loadCount("v-r"))
    }

    @Test fun detachWithoutReattachDestroysTheSession() {
        val (_, c) = load(AdData(adapters = tags("d-a")))
        idle()
        val container = c()!!
        val parent = show(container)
        val before = BannerSessionManager.activeSessionCount()
        parent.removeView(container)
        // A detached container's session survives 1900 ms and is gone by 2000 ms, and its ad view
        // is removed.
        idle(1900)
        assertEquals(before, BannerSessionManager.activeSessionCount())
        idle(100)
        assertEquals(before - 1, BannerSessionManager.activeSessionCount())
        assertEquals(0, container.childCount)
    }
}
