/*
 * Keeps banner events in a JSON array file under the app's files directory and serves them oldest
 * first. Append, ack and the async read run on one daemon thread in submission order. Every file
 * access also holds fileLock, so the synchronous snapshotForBid can read between those jobs. Each
 * change rereads and rewrites the whole file, then stores the new size in cachedCount. init must
 * run first; until then append and ack do nothing and the reads return empty.
 */
package com.evvilio.banner

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvilio.tapmindsads.TapMindLog
import java.io.File
import java.lang.reflect.Type
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Lock-protected FIFO queue backed by `banner_event.json` in the app's files directory.
 */
object BannerEventQueue {

    private const val AREA = "BannerQueue"
    private const val FILE_NAME = "banner_event.json"

    private val gson = Gson()
    /**
     * Reflection type that lets Gson build a mutable list of BannerQueuedEvent from the stored
     * JSON array.
     */
    private val listType = object : TypeToken<MutableList<BannerQueuedEvent>>() {}.type
    /**
     * A single worker, so queued writes never overlap and apply in call order; daemon, so it does
     * not keep the process alive.
     */
    private val io = Executors.newSingleThreadExecutor { r ->
        Thread(r, "TapMind-BannerEventQueue").apply { isDaemon = true }
    }
    private val fileLock = Any()

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var cachedCount = AtomicInteger(0)

    fun init(context: Context) {
        // Fast path without locking; the synchronized recheck below stops two concurrent first
        // calls from both initialising.
        if (appContext != null) return
        synchronized(this) {
            if (appContext != null) return
            // Only the application context is kept, so this singleton holds no shorter-lived
            // context.
            val app = context.applicationContext
            appContext = app
            BannerEventFlushPrefs.init(context)
            // The first file read and flush scheduling run off the caller's thread.
            io.execute {
                refreshCachedCount()
                BannerEventFlushScheduler.ensurePeriodicFlush(app)
            }
        }
    }

    fun queuedCount(): Int = cachedCount.get()

    fun append(event: BannerQueuedEvent) {
        val ctx = appContext ?: return
        // Read-modify-write of the whole file under fileLock; the scheduler is told only after the
        // lock is released.
        io.execute {
            synchronized(fileLock) {
                val list = readLocked(ctx)
                list.add(event)
                writeLocked(ctx, list)
                cachedCount.set(list.size)
            }
            TapMindLog.d(AREA, "APPEND event=${event.event} refresh_id=${event.refreshId}")
            BannerEventFlushScheduler.onEventAppended(ctx)
        }
    }

    data class SidecarSnapshot(
        val events: List<BannerQueuedEvent>,
        val eventIds: List<String>,
        /** True when a flush was forced and the batch is non-empty. */
        val eventFlush: Boolean
    )

    /**
     * Read up to [maxCount] oldest events for a bid request (non-destructive).
     */
    fun snapshotForBid(maxCount: Int, forceFlush: Boolean): SidecarSnapshot {
        val ctx = appContext ?: return SidecarSnapshot(emptyList(), emptyList(), false)
        /**
         * Runs on the caller's thread and blocks while the io thread holds the lock.
         */
        synchronized(fileLock) {
            val list = readLocked(ctx)
            if (list.isEmpty()) return SidecarSnapshot(emptyList(), emptyList(), false)
            // maxCount below 1 still yields one event: with 5 queued, maxCount 0 returns the
            // oldest 1 and maxCount 3 the first 3. Appends still waiting on io are not seen.
            val batch = list.take(maxCount.coerceAtLeast(1))
            // The list is non-empty and at least one event is taken, so batch is never empty here
            // and this equals forceFlush.
            val flush = forceFlush && batch.isNotEmpty()
            return SidecarSnapshot(batch, batch.map { it.eventId }, flush)
        }
    }

    /**
     * Remove the events whose ids are in [eventIds].
     */
    fun ackEvents(eventIds: Collection<String>) {
        val ctx = appContext ?: return
        if (eventIds.isEmpty()) return
        io.execute {
            synchronized(fileLock) {
                val list = readLocked(ctx)
                val before = list.size
                // Ids not in the file are ignored, and the file is rewritten even when nothing was
                // removed.
                list.removeAll { it.eventId in eventIds }
                writeLocked(ctx, list)
                cachedCount.set(list.size)
                TapMindLog.i(AREA, "ACK removed ${before - list.size} events, remaining=${list.size}")
            }
        }
    }

    fun readAllAsync(onResult: (List<BannerQueuedEvent>) -> Unit) {
        val ctx = appContext
        // Before init the callback runs at once on the caller's thread.
        if (ctx == null) {
            onResult(emptyList())
            return
        }
        io.execute {
            // A copy is taken inside the lock; onResult then runs on the io thread, outside the
            // lock.
            val list = synchronized(fileLock) { readLocked(ctx).toList() }
            onResult(list)
        }
    }

    private fun queueFile(ctx: Context): File = File(ctx.filesDir, FILE_NAME)

    private fun readLocked(ctx: Context): MutableList<BannerQueuedEvent> {
        val file = queueFile(ctx)
        // A missing or blank file, a null parse, or any read or parse error gives an empty list,
        // and the next write stores that list in place of the file's old contents.
        if (!file.exists()) return mutableListOf()
        return try {
            val text = file.readText()
            if (text.isBlank()) mutableListOf() else gson.fromJson(text, listType) ?: mutableListOf()
        } catch (e: Exception) {
            TapMindLog.e(AREA, "read failed: ${e.message}", e)
            mutableListOf()
        }
    }

    private fun writeLocked(ctx: Context, events: List<BannerQueuedEvent>) {
        val file = queueFile(ctx)
        try {
            // Write errors are only logged, and the caller still sets cachedCount to the new list
            // size.
            file.writeText(gson.toJson(events))
        } catch (e: Exception) {
            TapMindLog.e(AREA, "write failed: ${e.message}", e)
        }
    }

    private fun refreshCachedCount() {
        val ctx = appContext ?: return
        synchronized(fileLock) {
            cachedCount.set(readLocked(ctx).size)
        }
    }
}
