/*
 * Turns a bid response's AdData into banner load and refresh settings, filling gaps with the
 * defaults declared here. fromBidResponse also changes shared state: it initializes
 * BannerEventFlushPrefs, may push flush settings into it, and stores the visibility percent in
 * BannerRefreshConfig, so it should run before code reads those. The helpers resolve per-tag
 * timeouts and build refresh event ids.
 */
package com.evvilio.banner

import android.content.Context
import com.evvilio.network.AdData
import com.evvilio.network.DataItem
import com.evvilio.tapmindsads.TapMindLog
import java.util.UUID

object BannerRefreshBridge {

    private const val AREA = "BannerConfig"
    const val DEFAULT_PER_TAG_TIMEOUT_MS = 2_000
    const val DEFAULT_NO_FILL_RETRY_MS = 10_000
    const val DEFAULT_MAX_NO_FILL_ATTEMPTS = 3
    const val DEFAULT_FLUSH_TTL_MS = 10_000
    const val DEFAULT_FLUSH_BATCH_SIZE = 5

    data class BannerLoadConfig(
        val tags: List<DataItem>,
        val defaultPerTagTimeoutMs: Int
    )

    data class BannerRefreshRuntimeConfig(
        val enableRefresh: Boolean,
        val refreshMs: Int?,
        val noFillRetryMs: Int,
        val maxNoFillAttempts: Int,
        val tags: List<DataItem>,
        val perTagTimeoutMs: Int,
        val eventFlushTtlMs: Int,
        val eventFlushBatchSize: Int,
        val visibilityPercent: Int
    )

    data class ResolvedConfig(
        val load: BannerLoadConfig,
        val refresh: BannerRefreshRuntimeConfig,
        val requestId: String?
    )

    fun fromBidResponse(context: Context, adData: AdData): ResolvedConfig {
        BannerEventFlushPrefs.init(context)
        val loadTags = adData.adapters.orEmpty()
        val enableRefresh = adData.enableRefresh == true
        /**
         * refreshMs stays null whenever refresh is disabled, even if the bid sent a duration; when
         * enabled it is still null if refreshDuration is absent.
         */
        val refreshMs = adData.refreshDuration.takeIf { enableRefresh }
        /**
         * A missing, zero or negative retryDuration becomes 10000 ms; retryAttempts has no such
         * check, so 0 or negatives pass through.
         */
        val noFillRetry = adData.retryDuration?.takeIf { it > 0 } ?: DEFAULT_NO_FILL_RETRY_MS
        val maxNoFillAttempts = adData.retryAttempts ?: DEFAULT_MAX_NO_FILL_ATTEMPTS
        /**
         * A null or empty refreshAdapters list makes refresh reuse the load tags.
         */
        val refreshTags = adData.refreshAdapters?.takeIf { it.isNotEmpty() } ?: loadTags
        val perTagTimeout = DEFAULT_PER_TAG_TIMEOUT_MS
        val flushTtlMs = adData.eventFlushTimeoutMs ?: DEFAULT_FLUSH_TTL_MS
        /**
         * Writes the clamped visibility into shared BannerRefreshConfig state as well as returning
         * it.
         */
        val visibilityPercent = BannerRefreshConfig.updateFromBid(adData.refreshBannerVisibility)
        /**
         * Flush prefs are updated only when the bid carries a TTL; the batch size is always the
         * default 5.
         */
        if (adData.eventFlushTimeoutMs != null) {
            BannerEventFlushPrefs.updateFromConfig(flushTtlMs, DEFAULT_FLUSH_BATCH_SIZE)
        }

        val loadConfig = BannerLoadConfig(
            tags = loadTags,
            defaultPerTagTimeoutMs = perTagTimeout
        )
        val refreshConfig = BannerRefreshRuntimeConfig(
            enableRefresh = enableRefresh,
            refreshMs = refreshMs,
            noFillRetryMs = noFillRetry,
            maxNoFillAttempts = maxNoFillAttempts,
            tags = refreshTags,
            perTagTimeoutMs = perTagTimeout,
            eventFlushTtlMs = flushTtlMs,
            eventFlushBatchSize = DEFAULT_FLUSH_BATCH_SIZE,
            visibilityPercent = visibilityPercent
        )

        TapMindLog.i(
            AREA,
            "enableRefresh=$enableRefresh loadTags=${loadTags.size} refreshTags=${refreshTags.size} " +
                "refreshMs=$refreshMs noFillRetry=${noFillRetry}ms maxNoFill=$maxNoFillAttempts " +
                "visibility=${visibilityPercent}% flushTtl=${flushTtlMs}ms batch=${refreshConfig.eventFlushBatchSize}"
        )

        return ResolvedConfig(loadConfig, refreshConfig, adData.requestId)
    }

    /**
     * Picks the first positive value among the tag timeout, the fallback and 2000 ms; e.g. a tag
     * timeout of 0 with a fallback of 1500 gives 1500.
     */
    fun perTagTimeoutMs(tag: DataItem, fallbackMs: Int): Int =
        tag.timeoutMs?.takeIf { it > 0 } ?: fallbackMs.takeIf { it > 0 } ?: DEFAULT_PER_TAG_TIMEOUT_MS

    fun sanitizePlacementForId(placementName: String?): String {
        if (placementName.isNullOrBlank()) return "unknown"
        // Only underscores and spaces become hyphens, e.g. "home top_1" becomes "home-top-1"; null
        // or blank gives "unknown".
        return placementName.replace('_', '-').replace(' ', '-')
    }

    fun buildRefreshId(
        requestId: String?,
        timestampMs: Long,
        eventType: String,
        placementName: String?,
        refreshNumber: Int
    ): String {
        // The id is uuid_requestId_timestamp_refreshNumber, with "no-req" for a null or blank
        // request id; the random UUID makes each id distinct even for identical inputs.
        val eventId = UUID.randomUUID().toString()
        val idPart = requestId?.takeIf { it.isNotBlank() } ?: "no-req"
        return "${eventId}_${idPart}_${timestampMs}_${refreshNumber}"
    }
}
