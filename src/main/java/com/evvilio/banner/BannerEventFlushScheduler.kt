/*
 * Decides when queued banner events go to the backend, and sends them. Appends, and a
 * self-repeating tick on its own HandlerThread, compare the queue count with the stored batch
 * size. flushAsync runs doFlush on an IO coroutine, and the flushing flag turns away overlapping
 * calls. doFlush snapshots the events, sends them as the sidecar of a bid request, acknowledges
 * them on success and records the flush time. Tuning is read from BannerEventFlushPrefs at each
 * check, so configure takes effect on the next one.
 */
package com.evvilio.banner

import android.content.Context
import android.os.Handler
import android.os.HandlerThread

import com.evvilio.network.AdData
import com.evvilio.network.AdRequest
import com.evvilio.network.AdRequestPayload
import com.evvilio.network.AdRequestPayloadHolder
import com.evvilio.network.AdRestManagerImpl
import com.evvilio.network.Success
import com.evvilio.tapmindsads.TapMindLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Flushes queued banner events when the batch size is reached or on a periodic tick.
 */
object BannerEventFlushScheduler {
    private const val AREA = "BannerFlush"

    /**
     * SupervisorJob keeps one failed flush from cancelling the scope for later flushes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val flushHandler = Handler(HandlerThread("TapMind-BannerFlush").apply { start() }.looper)

    @Volatile
    private var flushing = false

    /**
     * Set once, this also marks that the tick loop is already scheduled.
     */
    private var tickRunnable: Runnable? = null

    fun configure(ttlMs: Int, batchSize: Int) {
        BannerEventFlushPrefs.updateFromConfig(ttlMs, batchSize)
    }

    fun onEventAppended(context: Context) {
        BannerEventQueue.init(context)
        ensurePeriodicFlush(context)
        val batch = BannerEventFlushPrefs.batchSize()
        // Reaching the batch size on append flushes immediately with force, without waiting for
        // the next tick.
        if (BannerEventQueue.queuedCount() >= batch) {
            TapMindLog.i(AREA, "batch full ($batch) → flush")
            flushAsync(context, force = true)
        }
    }

    fun ensurePeriodicFlush(context: Context) {
        BannerEventQueue.init(context)
        if (tickRunnable != null) return
        val appCtx = context.applicationContext
        tickRunnable = object : Runnable {
            override fun run() {
                val batch = BannerEventFlushPrefs.batchSize()
                val queued = BannerEventQueue.queuedCount()
                if (queued >= batch) {
                    TapMindLog.i(AREA, "tick queued=$queued >= batch=$batch → flush")
                    flushAsync(appCtx, force = true)
                } else {
                    TapMindLog.d(AREA, "tick queued=$queued < batch=$batch — wait")
                }
                // Each run reschedules itself with the current TTL, held to at least 1 ms, so a
                // TTL of 0 or less becomes a 1 ms interval instead of zero.
                val intervalMs = BannerEventFlushPrefs.ttlMs().coerceAtLeast(1)
                flushHandler.postDelayed(this, intervalMs.toLong())
            }
        }
        val intervalMs = BannerEventFlushPrefs.ttlMs().coerceAtLeast(1)
        TapMindLog.i(AREA, "periodic flush started interval=${intervalMs}ms")
        flushHandler.postDelayed(tickRunnable!!, intervalMs.toLong())
    }

    fun flushAsync(context: Context, force: Boolean = false) {
        BannerEventQueue.init(context)
        if (flushing) {
            TapMindLog.d(AREA, "flush already in progress")
            return
        }
        // Set here before launch and cleared in finally, so a flush that throws still frees the
        // next call.
        flushing = true
        scope.launch {
            try {
                doFlush(force)
            } finally {
                flushing = false
            }
        }
    }

    private suspend fun doFlush(force: Boolean) {
        val batch = BannerEventFlushPrefs.batchSize()
        val queued = BannerEventQueue.queuedCount()
        if (queued == 0) return
        // Unforced flushes also go ahead once the TTL since the last success has passed; e.g. with
        // a batch of 5, 3 queued events and the TTL elapsed, the flush proceeds.
        if (!force && queued < batch && !BannerEventFlushPrefs.shouldFlushByTtl()) {
            TapMindLog.d(AREA, "skip flush queued=$queued force=$force")
            return
        }
        val snapshot = BannerEventQueue.snapshotForBid(batch, force)
        if (snapshot.events.isEmpty()) return

        val request = buildFlushRequest(
            payload = AdRequestPayloadHolder.payload,
            snapshot = snapshot,
        )
        TapMindLog.i(AREA, "FLUSH ${snapshot.events.size} events event_flush=${snapshot.eventFlush}")
        val result = AdRestManagerImpl().bidRequest(request)
        // Backend-returned ids are acked when present; otherwise every id in the snapshot is
        // acked. On failure nothing is acked and the success time is not updated.
        if (result is Success) {
            val ackedIds = (result.data as AdData).ackedEventIds
            if (!ackedIds.isNullOrEmpty()) {
                BannerEventQueue.ackEvents(ackedIds)
                TapMindLog.i(AREA, "ACK ${ackedIds.size} from backend")
            } else {
                BannerEventQueue.ackEvents(snapshot.eventIds)
                TapMindLog.i(AREA, "ACK ${snapshot.eventIds.size} (optimistic)")
            }
            BannerEventFlushPrefs.markFlushSuccess()
            TapMindLog.i(AREA, "FLUSH OK acked=${snapshot.eventIds.size}")
        } else {
            TapMindLog.w(AREA, "FLUSH failed — events kept in queue")
        }
    }

    private fun buildFlushRequest(
        payload: AdRequestPayload?,
        snapshot: BannerEventQueue.SidecarSnapshot,
    ): AdRequest {
        // Missing payload fields stay null, except the package name, which defaults to empty, and
        // the ad type, which defaults to Banner. The platform, SDK name and low-spec flag are
        // fixed.
        return AdRequest(
            appName = payload?.appName,
            packageName = payload?.packageName ?: "",
            placementName = payload?.placementName,
            appVersion = payload?.appVersion,
            appVersionCode = payload?.appVersionCode,
            platformName = "Android",
            sdkName = "dev",
            adType = payload?.adType ?: "Banner",
            country = payload?.country,
            sdkVersion = payload?.sdkVersion,
            adPartner = payload?.adPartner,
            placementFlag = payload?.placementFlag,
            isLowSpec = false,
            adSizeWidth = payload?.adSizeWidth,
            adSizeHeight = payload?.adSizeHeight,
            sidecar = snapshot.events,
            eventFlush = snapshot.eventFlush,
        )
    }
}
