/*
 * Keeps flush tuning (TTL and batch size) and the last successful flush time in private
 * SharedPreferences. The defaults of 10,000 ms and 5 are used until init runs or a value is
 * stored.
 */
package com.evvilio.banner

import android.content.Context
import android.content.SharedPreferences

import com.evvilio.tapmindsads.TapMindLog

/**
 * Persisted flush tuning values (TTL, batch size) and the time of the last successful flush.
 */
object BannerEventFlushPrefs {
    private const val AREA = "BannerFlush"
    private const val PREFS = "tapmind_banner_flush"
    private const val KEY_TTL_MS = "banner_flush_ttl_ms"
    private const val KEY_BATCH_SIZE = "banner_flush_batch_size"
    private const val KEY_LAST_FLUSH_AT = "banner_last_flush_at"

    private const val DEFAULT_TTL_MS = 10_000
    private const val DEFAULT_BATCH_SIZE = 5

    @Volatile
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // The volatile read skips locking once prefs is set, and the second check inside the lock
        // keeps a single instance if two threads race.
        if (prefs != null) return
        synchronized(this) {
            if (prefs == null) {
                prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            }
        }
    }

    fun updateFromConfig(ttlMs: Int, batchSize: Int) {
        // Before init, the new values are dropped rather than stored.
        val p = prefs ?: return
        p.edit()
            .putInt(KEY_TTL_MS, ttlMs)
            .putInt(KEY_BATCH_SIZE, batchSize)
            .apply()
        TapMindLog.d(AREA, "prefs ttl=${ttlMs}ms batch=$batchSize")
    }

    fun ttlMs(): Int {
        val p = prefs ?: return DEFAULT_TTL_MS
        return p.getInt(KEY_TTL_MS, DEFAULT_TTL_MS)
    }

    fun batchSize(): Int {
        val p = prefs ?: return DEFAULT_BATCH_SIZE
        return p.getInt(KEY_BATCH_SIZE, DEFAULT_BATCH_SIZE)
    }

    fun markFlushSuccess() {
        prefs?.edit()?.putLong(KEY_LAST_FLUSH_AT, System.currentTimeMillis())?.apply()
    }

    fun lastFlushAtMs(): Long = prefs?.getLong(KEY_LAST_FLUSH_AT, 0L) ?: 0L

    fun shouldFlushByTtl(): Boolean {
        val last = lastFlushAtMs()
        // Zero means no flush has succeeded yet, so TTL never triggers a flush before the first
        // success; e.g. with a TTL of 10,000 and the last flush at 1,000, this returns true from
        // 11,000 on.
        if (last <= 0L) return false
        return System.currentTimeMillis() - last >= ttlMs()
    }
}
