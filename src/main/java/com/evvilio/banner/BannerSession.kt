package com.evvilio.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.BaseAdView
import com.evvilio.adapter.listener.TapMindAdapterResponseParameters
import com.evvilio.ads.banner.TapMindAdViewAdapterListener
import com.evvilio.network.AdData
import com.evvilio.network.DataItem
import com.evvilio.tapmindsads.TapMindAdFormat
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

class BannerSession(
    val sessionId: String,
    val placementName: String?,
    val adPartner: String?,
    val container: FrameLayout,
    val params: TapMindAdapterResponseParameters,
    val format: TapMindAdFormat,
    val adapterName: String?,
    val sdkVersion: String?,
    val country: String?,
    val adSizeWidth: Int,
    val adSizeHeight: Int
) {

    private val handler = Handler(Looper.getMainLooper())

    var requestId: String? = null
    var tags: List<DataItem> = emptyList()
    var adData: AdData? = null
    var currentAdView: View? = null
    var isLoading = false
    var isFromRefresh = false
    var hasNotifiedHost = false
    var noFillAttempts = 0
    var currentWinnerIndex = -1

    // Refresh config
    var refreshMs: Int? = null
    var noFillRetryMs: Int = 10000
    var maxCount: Int = -1
    var maxNoFillAttempts: Int = 3
    var lastBidAtMs: Long = 0L
    var defaultPerTagTimeoutMs: Int = 2000
    var visibilityPercent: Int = 50
    var enableRefresh: Boolean = false
    var refreshStopped: Boolean = false
    var refreshNumber: Int = 0
    @Volatile
    var isDestroyed: Boolean = false

    // Deadline for the current load
    var loadDeadlineAtMs: Long = 0L

    // Refresh tag list — reordered by winner rule, falls back to tags if empty
    var refreshTags: List<DataItem> = emptyList()

    // Host listener
    var hostListener: TapMindAdViewAdapterListener? = null

    var activeLoadAttempt: BannerTagLoadAttempt? = null

    /** Incremented per tag attempt; callbacks and timeouts from older attempts are ignored. */
    val tagAttemptSeq = AtomicInteger(0)

    // Current context, held weakly.
    private var contextRef: WeakReference<Context>? = null

    private var refreshRunnable: Runnable? = null
    private var timerMode: String = "idle"
    private var nextFireAtMs: Long = 0L
    private var remainingMsWhenPaused: Long = 0L
    private var paused = false

    fun setContext(ctx: Context) { contextRef = WeakReference(ctx) }
    fun context(): Context? = contextRef?.get()

    // Event bundle: refreshNumber 0 = initial request, 1+ = N-th refresh.
    fun eventContext(): BannerEventContext = BannerEventContext(
        sessionId = sessionId,
        requestId = requestId,
        placementName = placementName,
        refreshNumber = refreshNumber,
        isFromRefresh = isFromRefresh || refreshNumber > 0
    )

    // Cancel the pending refresh timer and reset the timer state.
    fun cancelTimer() {
        // Removing the posted runnable keeps a superseded timer from firing after rescheduling,
        // pause or clear.
        refreshRunnable?.let { handler.removeCallbacks(it) }
        refreshRunnable = null
        nextFireAtMs = 0L
        remainingMsWhenPaused = 0L
        paused = false
        timerMode = "idle"
    }

    // Arms the refresh timer if refresh is enabled and the max refresh count is not reached.
    fun scheduleRefresh(delayMs: Long, mode: String, onFire: (BannerSession) -> Unit) {
        // Any earlier timer is dropped first, so at most one refresh is ever pending, even when
        // this call then declines to arm.
        cancelTimer()
        if (isDestroyed || refreshStopped || !enableRefresh) return
        val interval = refreshMs ?: return
        if (interval <= 0) return
        // A non-positive maxCount means no cap; with maxCount 3 no timer is armed once
        // refreshNumber reaches 3.
        if (maxCount > 0 && refreshNumber >= maxCount) return

        timerMode = mode
        refreshRunnable = Runnable {
            // Nulling the reference marks the timer as fired, so pauseTimer afterwards has nothing
            // to bank.
            refreshRunnable = null
            // Destroy or stop may land after posting; rechecking here keeps onFire from running on
            // a torn-down session.
            if (isDestroyed || refreshStopped) return@Runnable
            onFire(this)
        }
        nextFireAtMs = System.currentTimeMillis() + delayMs
        handler.postDelayed(refreshRunnable!!, delayMs)
    }

    // Pause banks the remaining delay; resumeTimer re-arms it. No-op if no timer is armed
    // or the timer is already paused.
    fun pauseTimer() {
        if (paused || refreshRunnable == null) return
        // Example: armed for 30000 ms, paused 12000 ms in, so 18000 ms is banked; an overdue timer
        // banks 0.
        remainingMsWhenPaused = (nextFireAtMs - System.currentTimeMillis()).coerceAtLeast(0L)
        refreshRunnable?.let { handler.removeCallbacks(it) }
        refreshRunnable = null
        paused = true
    }

    fun resumeTimer(mode: String, onFire: (BannerSession) -> Unit) {
        if (!paused || isDestroyed || refreshStopped || !enableRefresh) return
        paused = false
        // A zero bank falls back to the full refreshMs interval; with refresh disabled or no
        // interval the timer stays unarmed.
        val delay = remainingMsWhenPaused.takeIf { it > 0L } ?: refreshMs?.toLong() ?: return
        remainingMsWhenPaused = 0L
        scheduleRefresh(delay, mode, onFire)
    }

    // Reorders tags for refresh: winner goes to the END of the list.
    // Without a valid winner index, the list is returned unchanged.
    fun reorderTagsForRefresh(): List<DataItem> {
        val source = if (refreshTags.isNotEmpty()) refreshTags else tags
        if (source.isEmpty()) return emptyList()
        // With tags A, B, C and winner index 0 the result is B, C, A.
        if (source.size == 1 || currentWinnerIndex < 0 || currentWinnerIndex >= source.size) return source
        val reordered = mutableListOf<DataItem>()
        for (i in source.indices) {
            if (i != currentWinnerIndex) reordered.add(source[i])
        }
        reordered.add(source[currentWinnerIndex])
        return reordered
    }

    // Returns true when the no-fill limit is reached and refresh should stop.
    // Negative = unlimited, N = stop once N no-fills are reached.
    fun shouldStopForNoFill(): Boolean {
        if (maxNoFillAttempts < 0) return false
        // Example: with the default of 3, the third consecutive no-fill stops refresh; 0 stops
        // immediately.
        return noFillAttempts >= maxNoFillAttempts
    }

    // Tear down: cancels loads/timers, destroys the current ad view, and clears per-session state.
    fun clear() {
        cancelTimer()
        // Set before cancelling so a timer or load callback arriving afterwards sees the session
        // as destroyed.
        isDestroyed = true
        isLoading = false
        activeLoadAttempt?.cancel()
        activeLoadAttempt = null

        // Only BaseAdView instances are destroyed; other view types are just detached from the
        // container.
        currentAdView?.let { (it as? BaseAdView)?.destroy() }
        currentAdView = null
        container.removeAllViews()

        tags = emptyList()
        refreshTags = emptyList()
        adData = null
        hasNotifiedHost = false
        currentWinnerIndex = -1
        hostListener = null
        requestId = null
        loadDeadlineAtMs = 0L
    }
}
