/*
 * Runs banner ad loading per container. Each createAndLoad call builds a session around its own
 * FrameLayout, registers it in a shared concurrent map under a random UUID, and walks its tags one
 * at a time through AdMobManager. A failure or a main-thread timeout moves the walk to the next
 * tag, while a winning view is swapped into the container on the UI thread and the host hears of
 * the first success only. Display callbacks arm a refresh timer that reruns the waterfall with a
 * reordered tag list while visibility gates pass. Attach and detach events pause, resume or, after
 * a delay, destroy the session, and every step checks the destroyed and stopped flags so callbacks
 * arriving after removal do nothing.
 */
package com.evvilio.banner

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.BaseAdView
import com.evvilio.R
import com.evvilio.adapter.listener.TapMindAdapterError
import com.evvilio.adapter.listener.TapMindAdapterResponseParameters
import com.evvilio.admob.AdMobManager
import com.evvilio.ads.banner.TapMindAdViewAdapterListener
import com.evvilio.network.AdData
import com.evvilio.network.DataItem
import com.evvilio.tapmindsads.AdapterActivityHolder
import com.evvilio.tapmindsads.TapMindAdFormat
import com.evvilio.tapmindsads.TapMindLog
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Manages multiple banner "sessions" (one per ad container).
 *
 * Flow:
 * 1. createAndLoad() → creates a session, loads the waterfall from the ordered tags
 * 2. Each tag is tried in order with a per-tag timeout; a failed or timed-out tag moves on to the next tag
 * 3. When all tags fail on the initial load → the host receives onAdViewAdLoadFailed and the session is destroyed
 * 4. When a tag succeeds → ad view replaces the previous one in the session's FrameLayout → host receives onAdViewAdLoaded once
 * 5. After display, a refresh timer reloads the waterfall (is_refresh=true) while the container is visible
 * 6. A refresh with no fill keeps the previous ad and retries until the max no-fill attempts are reached
 */
object BannerSessionManager {

    private const val AREA = "Banner"

    /**
     * Registry of live sessions keyed by session ID; entries leave it only through destroySession.
     * After removal, abortSessionsForHost and the attach listener no longer find the session, and
     * the ConcurrentHashMap allows lookups from callbacks on other threads.
     */
    private val sessions = ConcurrentHashMap<String, BannerSession>()
    /**
     * Main-looper handler that runs tag timeouts, deferred destroys, session clearing and
     * off-thread view swaps on the UI thread in posted order.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Keeps log lines short; a full UUID logs as its first 8 characters.
     */
    private fun shortId(sessionId: String): String =
        if (sessionId.length > 8) sessionId.take(8) else sessionId

    /**
     * Create a new banner session and load the waterfall from sorted tags.
     */
    fun createAndLoad(
        params: TapMindAdapterResponseParameters,
        format: TapMindAdFormat,
        context: Context,
        hostListener: TapMindAdViewAdapterListener,
        tags: List<DataItem>,
        adData: AdData,
        adapterName: String?,
        sdkVersion: String?,
        country: String?,
        adPartner: String?,
        adSizeWidth: Int,
        adSizeHeight: Int,
        placementName: String?,
    ) {
        // Called on every createAndLoad, before the first tag can queue an event.
        BannerEventQueue.init(context)

        // Load and refresh settings come from the bid response. The resolved load tags take
        // precedence, and the passed-in tags are used only when that resolved list is empty.
        val resolved = BannerRefreshBridge.fromBidResponse(context, adData)
        val sessionId = UUID.randomUUID().toString()
        // This container is what the host receives, and individual ad views are swapped inside it,
        // so a refresh never hands the host a new view.
        val container = FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            )
            // The session ID stored as a view tag lets destroySessionForView find the session from
            // the container alone.
            setTag(R.id.tapmind_banner_session_id, sessionId)
        }
        // The listener looks the session up by ID on each attach or detach, so once the session is
        // removed its callbacks return without acting.
        attachDestroyOnDetach(container, sessionId)

        val session = BannerSession(
            sessionId = sessionId,
            placementName = placementName,
            adPartner = adPartner,
            container = container,
            params = params,
            format = format,
            adapterName = adapterName,
            sdkVersion = sdkVersion,
            country = country,
            adSizeWidth = adSizeWidth,
            adSizeHeight = adSizeHeight,
        ).apply {
            setContext(context)
            this.tags = resolved.load.tags.ifEmpty { tags }
            // Refresh tags may be empty; onTagLoaded then falls back to the load tags when finding
            // the winner's index.
            refreshTags = resolved.refresh.tags
            this.adData = adData
            this.hostListener = hostListener
            lastBidAtMs = System.currentTimeMillis()
            requestId = resolved.requestId ?: adData.requestId
            enableRefresh = resolved.refresh.enableRefresh
            // refreshMs stays null when refresh is disabled, and scheduleSuccessRefresh treats
            // null as no auto-refresh.
            refreshMs = if (resolved.refresh.enableRefresh) resolved.refresh.refreshMs else null
            this.noFillRetryMs = resolved.refresh.noFillRetryMs
            this.maxNoFillAttempts = resolved.refresh.maxNoFillAttempts
            defaultPerTagTimeoutMs = resolved.refresh.perTagTimeoutMs
            visibilityPercent = resolved.refresh.visibilityPercent
            refreshNumber = 0
            noFillAttempts = 0
            isFromRefresh = false
            refreshStopped = false
            // Deadline for the initial waterfall only. A positive host deadline is pulled 50 ms
            // earlier; otherwise the deadline is now plus the ad data timeout, or the holder's
            // timeout when that is null or not positive. For example, a host deadline of T+3000 ms
            // gives T+2950 ms.
            val deadlineFromHost = AdapterActivityHolder.currentLoadDeadlineAtMs
            loadDeadlineAtMs = if (deadlineFromHost > 0L) {
                deadlineFromHost - 50L
            } else {
                val timeoutMs = (adData.timeOut?.takeIf { it > 0 } ?: AdapterActivityHolder.timeoutMs.toInt()).toLong()
                System.currentTimeMillis() + timeoutMs
            }
        }

        // Registered before the first tag loads, so destroySession and abortSessionsForHost can
        // reach the session while that load is still in flight.
        sessions[sessionId] = session

        TapMindLog.i(
            AREA,
            "LOADING session=${shortId(sessionId)} placement=$placementName requestId=${session.requestId} " +
                "partner=$adPartner tags=${session.tags.size} enableRefresh=${session.enableRefresh} " +
                "refresh=${session.refreshMs}ms maxNoFill=${session.maxNoFillAttempts} " +
                "visibility=${session.visibilityPercent}% tagTimeout=${session.defaultPerTagTimeoutMs}ms | " +
                session.tags.joinToString(" → ") { "${it.partner}:${it.adUnitId}(p${it.priority})" },
        )

        // The initial load starts at index 0 in non-refresh mode, so the overall deadline applies
        // and a complete no-fill fails the host.
        loadWaterfall(session, orderedTags = session.tags, index = 0, isSoftRefresh = false)
    }

    /**
     * Remove a session from the registry when the host destroys the adapter view.
     * Safe to call multiple times for the same session.
     */
    fun destroySession(sessionId: String?) {
        // A null or blank ID, such as the one from a view without the tag, returns at once.
        if (sessionId.isNullOrBlank()) return
        // The map's remove is atomic, so when calls race only one gets the session to log and
        // clear; later calls return here.
        val session = sessions.remove(sessionId) ?: return
        TapMindLog.i(
            AREA,
            "DESTROYED session=${shortId(sessionId)} refresh#=${session.refreshNumber} noFillAttempts=${session.noFillAttempts}",
        )
        // Posted, so clear() runs on the UI thread whichever thread called destroySession.
        mainHandler.post { session.clear() }
    }

    /**
     * Destroy the banner session based on the tag on the container.
     */
    fun destroySessionForView(view: View?) {
        // A null view, a missing tag or a non-String tag all become null, which destroySession
        // ignores.
        destroySession(view?.getTag(R.id.tapmind_banner_session_id) as? String)
    }

    /**
     * Remove all banner sessions for this host listener after the host overall timeout fires.
     * Pending waterfall callbacks will no-op and late ad views will self-destroy.
     */
    fun abortSessionsForHost(host: TapMindAdViewAdapterListener?) {
        if (host == null) return
        // Listeners are compared by identity. Sessions that already delivered a load to the host
        // are skipped, so a shown banner outlives the host timeout.
        val affected = sessions.values.filter { it.hostListener === host && !it.hasNotifiedHost }
        // filter has already built a separate list, so removing entries from the map inside this
        // loop does not disturb the iteration.
        for (session in affected) {
            TapMindLog.i(
                AREA,
                "ABORT session=${shortId(session.sessionId)} — host overall timeout",
            )
            destroySession(session.sessionId)
        }
    }

    /**
     * Counts sessions still in the registry, including those still loading.
     */
    fun activeSessionCount(): Int = sessions.size

    private fun attachDestroyOnDetach(container: FrameLayout, sessionId: String) {
        container.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Kept per listener so that a re-attach can cancel the destroy queued by the preceding
            // detach.
            private var pendingDestroy: Runnable? = null

            override fun onViewAttachedToWindow(v: View) {
                // A re-attach within the delay cancels the pending destroy, so the session
                // survives a short detach.
                pendingDestroy?.let { mainHandler.removeCallbacks(it) }
                pendingDestroy = null
                val session = sessions[sessionId] ?: return
                // The callback routes into onRefreshTimer, the same entry point a normal refresh
                // uses, so all its gates still apply.
                session.resumeTimer(mode = "refresh") { onRefreshTimer(it) }
                TapMindLog.d(AREA, "ATTACHED session=${shortId(sessionId)} → resume timer")
            }

            override fun onViewDetachedFromWindow(v: View) {
                val session = sessions[sessionId] ?: return
                // Pausing on detach and resuming on attach matches canRefreshNow's attached gate.
                session.pauseTimer()
                TapMindLog.d(AREA, "DETACHED session=${shortId(sessionId)} → pause timer")
                // Deferred removal: the container may be attached again shortly (e.g. on a configuration change).
                pendingDestroy = Runnable {
                    // The attach state is checked again when the 2000 ms delay ends; only a
                    // container that is still detached destroys its session.
                    if (!v.isAttachedToWindow) {
                        destroySession(sessionId)
                    }
                }
                mainHandler.postDelayed(pendingDestroy!!, 2000L)
            }
        })
    }

    /**
     * Tries orderedTags[index]; the failure callback or the timeout runnable then calls this again
     * with index + 1. Running past the end finishes the cycle as no-fill: a soft refresh keeps the
     * current ad and reschedules, while an initial load fails the host and destroys the session.
     */
    private fun loadWaterfall(
        session: BannerSession,
        orderedTags: List<DataItem>,
        index: Int,
        isSoftRefresh: Boolean,
    ) {
        // Every step, including those reached from late timeouts or callbacks, stops here once the
        // session is destroyed or refresh has been stopped.
        if (session.isDestroyed || session.refreshStopped) return

        val hostListener = session.hostListener
        // Nothing in this object sets isFromRefresh back to false, so once any refresh step runs,
        // later log lines report is_refresh=true.
        if (isSoftRefresh) session.isFromRefresh = true

        // An index past the end means every tag failed, timed out or was skipped by the budget
        // check.
        if (index >= orderedTags.size) {
            session.isLoading = false

            if (isSoftRefresh) {
                // onTagLoaded resets this counter to 0, so it counts consecutive refresh cycles
                // without fill.
                session.noFillAttempts += 1
                TapMindLog.i(
                    AREA,
                    "REFRESH NO-FILL session=${shortId(session.sessionId)} keeping previous ad | " +
                        "noFill ${session.noFillAttempts}/${session.maxNoFillAttempts}",
                )
                if (session.shouldStopForNoFill()) {
                    stopSoftRefresh(
                        session,
                        "max no-fill attempts (${session.noFillAttempts}/${session.maxNoFillAttempts})",
                    )
                    return
                }
                // Below the limit, the next cycle waits noFillRetryMs instead of the normal
                // refresh interval.
                scheduleNoFillRetry(session)
                return
            }

            TapMindLog.i(
                AREA,
                "LOAD FAILED session=${shortId(session.sessionId)} — no fill from any tag",
            )
            // The failure event is attributed to the last tag in the list, or to null when the
            // list is empty.
            val errorTag = orderedTags.lastOrNull()
            BannerEventReporter.queueSessionEvent(
                session,
                errorTag,
                event = "onAdFailedToLoad",
                errorMessage = "No fill from all networks",
                result = "FAILURE",
            )
            hostListener?.onAdViewAdLoadFailed(
                TapMindAdapterError(errorCode = 204, errorMessage = "No fill from all networks"),
            )
            // Removing the session after the host is told leaves no registry entry for a failed
            // initial load.
            destroySession(session.sessionId)
            return
        }

        val tag = orderedTags[index]
        // Prefers the session's stored context and falls back to the container's context.
        val ctx = session.context() ?: session.container.context
        val adData = session.adData

        // Without ad data no tag can be loaded, so the host is told and the session is removed.
        if (adData == null) {
            hostListener?.onAdViewAdLoadFailed(
                TapMindAdapterError(errorCode = 204, errorMessage = "Missing ad data"),
            )
            destroySession(session.sessionId)
            return
        }

        // Stays true for the whole cycle. onRefreshTimer skips a new cycle while it is set, and it
        // is cleared by the end-of-list branch or by onTagLoaded.
        session.isLoading = true

        // The overall load budget only applies to the initial load (isSoftRefresh=false).
        val overallRemainingMs: Long = if (isSoftRefresh || session.loadDeadlineAtMs <= 0L) {
            Long.MAX_VALUE
        } else {
            // This can be zero or negative once earlier tags have used up the deadline.
            session.loadDeadlineAtMs - System.currentTimeMillis()
        }

        // Budget exhausted: skip the remaining tags and finish the waterfall as no-fill
        if (overallRemainingMs <= 0L) {
            TapMindLog.w(AREA, "OVERALL BUDGET exhausted session=${shortId(session.sessionId)} at tag ${index + 1}/${orderedTags.size} — fail remaining tags")
            // Jumping straight to orderedTags.size reuses the end-of-list branch, so an expired
            // budget ends the cycle exactly like a full no-fill.
            loadWaterfall(session, orderedTags, orderedTags.size, isSoftRefresh)
            return
        }

        // Each tag's timeout is its own value or the session default, capped by the remaining
        // initial budget and kept at least 1 ms. For example, a 5000 ms timeout with 1200 ms of
        // budget left waits 1200 ms; on refresh no cap applies.
        val tagTimeoutMs = BannerRefreshBridge.perTagTimeoutMs(tag, session.defaultPerTagTimeoutMs)
            .let {
                if (overallRemainingMs == Long.MAX_VALUE) it
                else minOf(it, overallRemainingMs.toInt().coerceAtLeast(1))
            }
        // Each attempt takes a new sequence number, and callbacks and timeouts compare against the
        // current value to tell whether they still belong to the latest attempt.
        val attemptId = session.tagAttemptSeq.incrementAndGet()
        // Handle passed to AdMobManager; once cancelled, its late callbacks are ignored.
        val loadAttempt = BannerTagLoadAttempt()
        session.activeLoadAttempt = loadAttempt
        TapMindLog.i(
            AREA,
            "${if (isSoftRefresh) "REFRESH TRY" else "LOAD TRY"} session=${shortId(session.sessionId)} " +
                "refresh#=${session.refreshNumber} is_refresh=${session.isFromRefresh} " +
                "tag ${index + 1}/${orderedTags.size} → ${tag.partner} ${tag.adUnitId} timeout=${tagTimeoutMs}ms (priority=${tag.priority})",
        )
        // Shared by the timeout runnable and the load callbacks of this attempt; whichever sets it
        // first acts, and the others return.
        var responseHandled = false
        val tagTimeoutRunnable = Runnable {
            // A newer attempt of this session makes this timeout a no-op, so only the session's
            // latest attempt's timeout can advance its waterfall.
            if (responseHandled || attemptId != session.tagAttemptSeq.get()) return@Runnable
            responseHandled = true
            // Cancelling marks the attempt, so a view that arrives later is treated as late and
            // destroyed.
            loadAttempt.cancel()
            // Cleared only if no newer attempt has already replaced it.
            if (session.activeLoadAttempt === loadAttempt) session.activeLoadAttempt = null
            TapMindLog.w(
                AREA,
                "TAG TIMEOUT ${tag.partner} ${tag.adUnitId} ${tagTimeoutMs}ms → next tag",
            )
            TapMindLog.i(AREA, "TAG TIMEOUT ${tag.partner} ${tag.adUnitId} → next tag")
            BannerEventReporter.queueSessionEvent(
                session,
                tag,
                event = "onAdFailedToLoad",
                errorMessage = "Tag timeout after ${tagTimeoutMs}ms",
                result = "FAILURE",
            )
            loadWaterfall(session, orderedTags, index + 1, isSoftRefresh)
        }
        // Removed by completeTagAttempt when a response arrives before it fires.
        mainHandler.postDelayed(tagTimeoutRunnable, tagTimeoutMs.toLong())
        // Marks the attempt as answered and withdraws its timeout; calls after the first do
        // nothing.
        fun completeTagAttempt() {
            if (responseHandled) return
            responseHandled = true
            mainHandler.removeCallbacks(tagTimeoutRunnable)
        }

        val bannerListener = object : TapMindAdViewAdapterListener {
            override fun onAdViewAdLoaded(adView: View) {
                // A view that arrives after the timeout, after cancellation or for an older
                // attempt is destroyed instead of shown, because the waterfall has already moved
                // on.
                if (responseHandled || attemptId != session.tagAttemptSeq.get() || loadAttempt.cancelled) {
                    discardLateView(tag, session, adView, "after timeout/cancel")
                    return
                }
                completeTagAttempt()
                if (session.activeLoadAttempt === loadAttempt) session.activeLoadAttempt = null
                onTagLoaded(session, tag, adView, isSoftRefresh, orderedTags)
            }

            override fun onAdViewAdLoaded(adView: View, adInfo: Bundle?) {
                if (responseHandled || attemptId != session.tagAttemptSeq.get() || loadAttempt.cancelled) {
                    discardLateView(tag, session, adView, "after timeout/cancel")
                    return
                }
                completeTagAttempt()
                if (session.activeLoadAttempt === loadAttempt) session.activeLoadAttempt = null
                onTagLoaded(session, tag, adView, isSoftRefresh, orderedTags)
            }

            // Stale failures are dropped without logging or events; a current failure advances to
            // the next tag.
            override fun onAdViewAdLoadFailed(error: TapMindAdapterError) {
                if (loadAttempt.cancelled || responseHandled || attemptId != session.tagAttemptSeq.get()) return
                completeTagAttempt()
                if (session.activeLoadAttempt === loadAttempt) session.activeLoadAttempt = null
                TapMindLog.i(
                    AREA,
                    "TAG FAIL ${tag.partner} ${tag.adUnitId} code=${error.errorCode} msg=${error.message} → next tag",
                )
                // Report the failed tag
                BannerEventReporter.queueSessionEvent(
                    session,
                    tag,
                    event = "onAdFailedToLoad",
                    errorMessage = error.message,
                    result = "FAILURE",
                )
                // Try next tag in waterfall
                loadWaterfall(session, orderedTags, index + 1, isSoftRefresh)
            }

            // Every display arms the next refresh timer before the host is told, so a winning
            // refresh also schedules the following one.
            override fun onAdViewAdDisplayed() {
                scheduleSuccessRefresh(session)
                hostListener?.onAdViewAdDisplayed()
            }

            override fun onAdViewAdDisplayed(adInfo: Bundle?) {
                scheduleSuccessRefresh(session)
                hostListener?.onAdViewAdDisplayed(adInfo)
            }

            // Display failures of refreshed ads stay internal; only failures from the initial load
            // reach the host.
            override fun onAdViewAdDisplayFailed(error: TapMindAdapterError) {
                if (!isSoftRefresh) hostListener?.onAdViewAdDisplayFailed(error)
            }

            override fun onAdViewAdDisplayFailed(error: TapMindAdapterError, adInfo: Bundle?) {
                if (!isSoftRefresh) hostListener?.onAdViewAdDisplayFailed(error, adInfo)
            }
            // The remaining events go straight to the host listener.
            override fun onAdViewAdClicked() { hostListener?.onAdViewAdClicked() }
            override fun onAdViewAdClicked(adInfo: Bundle?) { hostListener?.onAdViewAdClicked(adInfo) }
            override fun onAdViewAdHidden() { hostListener?.onAdViewAdHidden() }
            override fun onAdViewAdHidden(adInfo: Bundle?) { hostListener?.onAdViewAdHidden(adInfo) }
            override fun onAdViewAdExpanded() { hostListener?.onAdViewAdExpanded() }
            override fun onAdViewAdExpanded(adInfo: Bundle?) { hostListener?.onAdViewAdExpanded(adInfo) }
            override fun onAdViewAdCollapsed() { hostListener?.onAdViewAdCollapsed() }
            override fun onAdViewAdCollapsed(adInfo: Bundle?) { hostListener?.onAdViewAdCollapsed(adInfo) }
        }

        // Results come back only through bannerListener, whose stale checks rely on attemptId,
        // responseHandled and loadAttempt.
        AdMobManager.getInstance().loadAdViewAd(
            adData = adData,
            tag = tag,
            params = session.params,
            format = session.format,
            activity = ctx,
            listener = bannerListener,
            adapterName = session.adapterName.orEmpty(),
            sdkVersion = session.sdkVersion.orEmpty(),
            country = session.country.orEmpty(),
            adPartner = session.adPartner.orEmpty(),
            adSizeWidth = session.adSizeWidth,
            adSizeHeight = session.adSizeHeight,
            sessionContext = session.eventContext(),
            loadAttempt = loadAttempt,
        )
    }

    /**
     * Swaps in a no-op listener before destroying a late view so that no further events from it
     * reach this object; any exception raised while doing so is caught and ignored.
     */
    private fun discardLateView(
        tag: DataItem,
        session: BannerSession,
        adView: View,
        reason: String,
    ) {
        TapMindLog.w(
            AREA,
            "LATE LOAD ignored ($reason) ${tag.partner} ${tag.adUnitId} session=${shortId(session.sessionId)}",
        )
        try {
            (adView as? BaseAdView)?.apply {
                adListener = BannerTagLoadAttempt.NO_OP_AD_LISTENER
                destroy()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Records which tag won, then on the UI thread swaps the new view into the container, destroys
     * the previous view and, on the first initial load only, hands the container to the host.
     */
    private fun onTagLoaded(
        session: BannerSession,
        tag: DataItem,
        adView: View,
        isSoftRefresh: Boolean,
        orderedTags: List<DataItem>,
    ) {
        // A load that finishes after destroySession has its view destroyed and is otherwise
        // ignored.
        if (session.isDestroyed) {
            (adView as? BaseAdView)?.destroy()
            return
        }

        session.isLoading = false
        // Any fill resets the no-fill streak.
        session.noFillAttempts = 0

        // During refresh the winner is looked up in the refresh tags, or in the load tags when
        // those are empty. The match is on unit ID, priority and partner, and falls back to plain
        // equality, which yields -1 when the tag is absent.
        val tagList = if (isSoftRefresh) session.refreshTags.ifEmpty { session.tags } else session.tags
        val tagIndex = tagList.indexOfFirst {
            it.adUnitId == tag.adUnitId &&
                it.priority == tag.priority &&
                it.partner == tag.partner
        }
        session.currentWinnerIndex = if (tagIndex < 0) tagList.indexOf(tag) else tagIndex

        // All view changes happen inside this runnable, which runs on the UI thread.
        val applyLoaded = Runnable {
            // Checked again because a posted run can happen after the session was destroyed.
            if (session.isDestroyed) {
                (adView as? BaseAdView)?.destroy()
                return@Runnable
            }

            // Remove from previous parent if needed
            if (adView.parent is ViewGroup) {
                (adView.parent as ViewGroup).removeView(adView)
            }

            // The previous view is destroyed only after the new one is added, and only when it is
            // a different object.
            val oldAd = session.currentAdView
            session.container.removeAllViews()
            session.container.addView(adView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            session.currentAdView = adView

            if (oldAd != null && oldAd !== adView) {
                (oldAd as? BaseAdView)?.destroy()
            }

            // Only notify host listener on initial load (not soft refresh)
            if (!isSoftRefresh && !session.hasNotifiedHost) {
                // hasNotifiedHost limits the host's load callback to once per session and also
                // keeps abortSessionsForHost from removing this session.
                session.hasNotifiedHost = true
                session.hostListener?.onAdViewAdLoaded(session.container)
            }

            if (isSoftRefresh) {
                TapMindLog.i(
                    AREA,
                    "REFRESH SUCCESS session=${shortId(session.sessionId)} winner=${tag.partner} ${tag.adUnitId} | " +
                        "refresh#=${session.refreshNumber} is_refresh=${session.isFromRefresh}",
                )
            } else {
                TapMindLog.i(
                    AREA,
                    "AD LOADED session=${shortId(session.sessionId)} winner=${tag.partner} ${tag.adUnitId} | " +
                        "refresh every ${session.refreshMs ?: 0}ms (maxNoFill=${session.maxNoFillAttempts})",
                )
            }
        }

        // Runs at once when already on the main thread; otherwise it is posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyLoaded.run()
        } else {
            mainHandler.post(applyLoaded)
        }
    }

    /**
     * A second call only cancels the timer again, without logging. Once refreshStopped is set,
     * loadWaterfall and onRefreshTimer return immediately.
     */
    private fun stopSoftRefresh(session: BannerSession, reason: String) {
        if (session.refreshStopped) {
            session.cancelTimer()
            return
        }
        session.refreshStopped = true
        session.cancelTimer()
        TapMindLog.i(
            AREA,
            "STOP soft-refresh timer session=${shortId(session.sessionId)} — $reason",
        )
    }

    /**
     * Arms the normal refresh interval. Disabled refresh, a null or non-positive refreshMs, or a
     * stopped session schedules nothing.
     */
    private fun scheduleSuccessRefresh(session: BannerSession) {
        if (!session.enableRefresh) {
            TapMindLog.i(AREA, "Refresh DISABLED (enableRefresh=false) session=${shortId(session.sessionId)}")
            return
        }
        val intervalMs = session.refreshMs
        if (intervalMs == null || intervalMs <= 0) {
            TapMindLog.i(AREA, "No auto-refresh for session=${shortId(session.sessionId)}")
            return
        }
        if (session.refreshStopped) return

        TapMindLog.i(
            AREA,
            "TIMER ${intervalMs}ms → next refresh session=${shortId(session.sessionId)} " +
                "refresh#=${session.refreshNumber} noFill=${session.noFillAttempts}",
        )
        // When the interval elapses, the callback re-enters onRefreshTimer.
        session.scheduleRefresh(intervalMs.toLong(), mode = "refresh") { s -> onRefreshTimer(s) }
    }

    /**
     * Schedules the next try after an empty refresh cycle using noFillRetryMs, or stops refresh
     * instead once the no-fill limit is reached.
     */
    private fun scheduleNoFillRetry(session: BannerSession) {
        if (!session.enableRefresh || session.refreshStopped) {
            TapMindLog.i(
                AREA,
                "Refresh DISABLED/STOPPED — skip no-fill retry session=${shortId(session.sessionId)}",
            )
            return
        }
        if (session.shouldStopForNoFill()) {
            stopSoftRefresh(
                session,
                "max no-fill attempts (${session.noFillAttempts}/${session.maxNoFillAttempts})",
            )
            return
        }
        val retryMs = session.noFillRetryMs
        TapMindLog.i(
            AREA,
            "NO-FILL WAIT ${retryMs}ms session=${shortId(session.sessionId)} " +
                "attempts=${session.noFillAttempts}/${session.maxNoFillAttempts}",
        )
        session.scheduleRefresh(retryMs.toLong(), mode = "no_fill_retry") { s -> onRefreshTimer(s) }
    }

    /**
     * Timer entry point. It checks destruction, the stop flag and the no-fill limit, then gates on
     * visibility and on an in-flight load, rescheduling at the normal interval when either blocks,
     * and only then starts a refresh waterfall.
     */
    private fun onRefreshTimer(session: BannerSession) {
        if (session.isDestroyed || session.refreshStopped || !session.enableRefresh) return

        if (session.shouldStopForNoFill()) {
            stopSoftRefresh(
                session,
                "max no-fill attempts (${session.noFillAttempts}/${session.maxNoFillAttempts})",
            )
            return
        }

        // A blocked refresh does not count as no-fill; it simply waits one more interval.
        if (!canRefreshNow(session)) {
            TapMindLog.i(
                AREA,
                "REFRESH SKIPPED (not visible / not resumed) session=${shortId(session.sessionId)} — will retry",
            )
            scheduleSuccessRefresh(session)
            return
        }

        if (session.isLoading) {
            TapMindLog.w(
                AREA,
                "Skip refresh, already loading session=${shortId(session.sessionId)}",
            )
            scheduleSuccessRefresh(session)
            return
        }

        // Counts started refresh cycles, including those that end without fill.
        session.refreshNumber += 1
        session.isFromRefresh = true

        // This cycle's tag order comes from the session's reorderTagsForRefresh rather than from
        // the load order.
        val tagsForLoad = session.reorderTagsForRefresh()
        TapMindLog.i(
            AREA,
            "REFRESH CYCLE #${session.refreshNumber} session=${shortId(session.sessionId)} " +
                "is_refresh=true order=${tagsForLoad.map { it.adUnitId }}",
        )
        loadWaterfall(session, tagsForLoad, index = 0, isSoftRefresh = true)
    }

    /**
     * True only when the container is attached, VISIBLE and on screen, and an activity is found
     * that is neither finishing nor destroyed. It also needs at least visibilityPercent of its
     * area visible, except that a zero-area container passes.
     */
    private fun canRefreshNow(session: BannerSession): Boolean {
        val container = session.container
        if (!container.isAttachedToWindow) {
            TapMindLog.d(AREA, "gate: not attached")
            return false
        }
        if (container.visibility != View.VISIBLE) {
            TapMindLog.d(AREA, "gate: container not VISIBLE")
            return false
        }

        // Falls back to the container's own context when the holder has no activity.
        val activity = AdapterActivityHolder.getActivity()
            ?: container.context as? Activity
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            TapMindLog.d(AREA, "gate: no resumed activity")
            return false
        }

        val onScreen = Rect()
        // getGlobalVisibleRect returns false when no part is visible, and an empty rect is treated
        // as off screen as well.
        if (!container.getGlobalVisibleRect(onScreen) || onScreen.width() <= 0 || onScreen.height() <= 0) {
            TapMindLog.d(AREA, "gate: not on screen")
            return false
        }

        val viewArea = (container.width * container.height).toLong()
        // A percentage cannot be computed for a zero-area container, so it passes here.
        if (viewArea <= 0) return true

        val visibleArea = (onScreen.width() * onScreen.height()).toLong()
        // Integer percentage, rounded down. For example, a 1080x300 view with 1080x150 visible
        // gives 162000*100/324000 = 50.
        val visiblePct = (visibleArea * 100 / viewArea).toInt()
        // The configured percent is clamped to 1..100, so 0 or a negative value still needs some
        // visibility, and anything above 100 acts as 100.
        val threshold = session.visibilityPercent.coerceIn(1, 100)
        if (visiblePct < threshold) {
            TapMindLog.d(AREA, "gate: visible=$visiblePct% < $threshold%")
            return false
        }
        return true
    }
}
