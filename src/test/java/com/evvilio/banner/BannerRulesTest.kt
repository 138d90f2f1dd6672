package com.evvilio.banner

import android.os.Looper
import android.widget.FrameLayout
import com.evvilio.Params
import com.evvilio.network.AdData
import com.evvilio.network.ApiClient
import com.evvilio.network.DataItem
import com.evvilio.standin.AdServerStandIn
import com.evvilio.tapmindsads.TapMindAdFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BannerRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val a = DataItem("a"); private val b = DataItem("b"); private val c = DataItem("c")

    /**
     * Polls every 20 ms for up to five real seconds, then asserts once more so that a timeout
     * fails the case.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.nanoTime() + 5_000_000_000
        while (!cond() && System.nanoTime() < end) Thread.sleep(20)
        assertTrue(cond())
    }

    private fun queued(): Int {
        // -1 marks "no answer yet" until the async read reports the queue size.
        var n = -1
        BannerEventQueue.readAllAsync { n = it.size }
        waitFor { n >= 0 }
        return n
    }

    private fun queueEvents(count: Int) = repeat(count) {
        BannerEventReporter.queue(app, null, "1", "2", "3", "onAdLoaded", null, "admob", "SUCCESS",
            "1", "resp", "TapMindAdapter", "3.0.5", 0L, "US", "320x50", "ironSource")
    }

    @Test fun queueFlushesFiveEventsAndKeepsWhatIsNotAcked() {
        AdServerStandIn.start().use { server ->
            ApiClient.setBaseUrl(server.baseUrl())
            BannerEventQueue.init(app)
            // Acks everything already in the persisted queue and drains the server, so events from
            // earlier cases do not skew the counts.
            BannerEventQueue.readAllAsync { all -> BannerEventQueue.ackEvents(all.map { it.eventId }) }
            waitFor { queued() == 0 }
            server.drain()

            // Five queued events trigger a flush with eventFlush true. The server acks only 2 of
            // them, so 3 must stay queued.
            server.ackLimit = 2
            queueEvents(5)
            val body = server.take("/bid-request", 5000).json()
            assertEquals(5, body["sidecar"].asJsonArray.size())
            assertTrue(body["eventFlush"].asBoolean)
            waitFor { queued() == 3 }

            // Here the case expects every sent event to be acked: the 3 kept plus 2 new ones go
            // out as one batch of 5, and the queue empties.
            server.ackLimit = 0
            queueEvents(2)
            assertEquals(5, server.take("/bid-request", 5000).json()["sidecar"].asJsonArray.size())
            waitFor { queued() == 0 }

            // With the server answering 500, nothing is acked. The 300 ms pause lets the failed
            // flush finish before the count is checked, and all 5 must still be queued.
            server.failStatus = 500
            queueEvents(5)
            server.take("/bid-request", 5000)
            Thread.sleep(300)
            assertEquals(5, queued())
        }
    }

    @Test fun queuedEventRoundTripOmitsZeroAmountAndNulls() {
        val event = BannerQueuedEvent(eventId = "e1", appId = "1", adapterId = "2", placementId = "3",
            event = "onAdLoaded", sdkVersion = "3.0.5", errorMessage = null, partner = "admob", result = "SUCCESS",
            versionId = null, responseId = null, adapterName = "ad", timestampUtc = "t", sizeId = "", country = "US",
            adPartner = "ironSource")
        // Zero amount, null fields and unset refresh fields must be absent from the JSON, yet the
        // event must still read back equal.
        val json = BannerEventGson.instance.toJson(event)
        for (key in listOf("amount", "errorMessage", "refresh_id", "versionId", "response_id", "refreshNumber"))
            assertFalse(key, json.contains("\"$key\""))
        assertEquals(event, BannerEventGson.instance.fromJson(json, BannerQueuedEvent::class.java))
        // Non-default amount and refresh fields must also survive the round trip.
        val paid = event.copy(amount = 1500, refreshNumber = 2, isFromRefresh = true)
        assertEquals(paid, BannerEventGson.instance.fromJson(BannerEventGson.instance.toJson(paid), BannerQueuedEvent::class.java))
    }

    @Test fun configDefaults() {
        // Values from 1 to 100 are kept, while 0, 101 and null all fall back to 50.
        assertEquals(listOf(50, 50, 50, 1, 100), listOf(0, 101, null, 1, 100).map { BannerRefreshConfig.resolve(it) })
        // retryDuration 0 gives a 10000 ms no-fill retry, and empty refreshAdapters fall back to
        // the load adapters. In this call refreshDuration alone leaves refreshMs null.
        val resolved = BannerRefreshBridge.fromBidResponse(app,
            AdData(adapters = listOf(a, b), retryDuration = 0, refreshAdapters = emptyList(), refreshDuration = 30000))
        assertEquals(10000, resolved.refresh.noFillRetryMs)
        assertEquals(listOf(a, b), resolved.refresh.tags)
        assertNull(resolved.refresh.refreshMs)
        assertEquals(10000, BannerRefreshBridge.fromBidResponse(app, AdData(retryDuration = -1)).refresh.noFillRetryMs)
    }

    @Test fun sessionReordersStopsOnNoFillAndBanksPausedTime() {
        val s = BannerSession("s", "main", "ironSource", FrameLayout(app), Params("p"), TapMindAdFormat.BANNER,
            "ad", "3.0.5", "US", 320, 50)
        s.tags = listOf(a, b, c)
        s.currentWinnerIndex = 0
        // The winner at index 0 moves to the end. With no winner (-1) the order is unchanged.
        assertEquals(listOf(b, c, a), s.reorderTagsForRefresh())
        s.currentWinnerIndex = -1
        assertEquals(listOf(a, b, c), s.reorderTagsForRefresh())

        // With the session's default limit, 2 misses do not stop it and 3 do. A limit of -1 turns
        // the stop off.
        s.noFillAttempts = 2
        assertFalse(s.shouldStopForNoFill())
        s.noFillAttempts = 3
        assertTrue(s.shouldStopForNoFill())
        s.maxNoFillAttempts = -1
        assertFalse(s.shouldStopForNoFill())

        s.enableRefresh = true
        s.refreshMs = 30000
        var fired = 0
        val looper = shadowOf(Looper.getMainLooper())
        // The session banks wall-clock time: 200..1000 ms real before the pause leave 29000..29800.
        s.scheduleRefresh(30000, "refresh") { fired++ }
        Thread.sleep(200)
        s.pauseTimer()
        // Fake time that passes while paused is not counted, so 60000 ms here does not fire the
        // 30000 ms refresh.
        looper.idleFor(Duration.ofMillis(60000))
        s.resumeTimer("refresh") { fired++ }
        looper.idleFor(Duration.ofMillis(29000))
        assertEquals(0, fired)
        // 29000 plus 900 ms reaches 29900, which covers the largest banked remainder of 29800.
        looper.idleFor(Duration.ofMillis(900))
        assertEquals(1, fired)
    }

    @Test fun flushByTtlOnlyAfterTheTtlSinceTheLastSuccess() {
        BannerEventFlushPrefs.init(app)
        BannerEventFlushPrefs.updateFromConfig(60000, 5)
        BannerEventFlushPrefs.markFlushSuccess()
        // Right after a success, a 60000 ms TTL has not yet run out.
        assertFalse(BannerEventFlushPrefs.shouldFlushByTtl())
        BannerEventFlushPrefs.updateFromConfig(0, 5)
        // A TTL of 0 allows a flush at once.
        assertTrue(BannerEventFlushPrefs.shouldFlushByTtl())
        // Leaves a non-zero TTL in the shared preferences afterwards.
        BannerEventFlushPrefs.updateFromConfig(10000, 5)
    }
}
