/*
 * Holds the process-wide banner visibility threshold, set from bids and readable through
 * getVisibilityPercent.
 */
package com.evvilio.banner

object BannerRefreshConfig {

    const val DEFAULT_VISIBILITY_PERCENT = 50

    /**
     * Volatile so writes from updateFromBid are seen by readers on other threads.
     */
    @Volatile
    private var _visibilityPercent: Int = DEFAULT_VISIBILITY_PERCENT

    fun getVisibilityPercent(): Int = _visibilityPercent

    fun updateFromBid(fromBid: Int?): Int {
        _visibilityPercent = resolve(fromBid)
        return _visibilityPercent
    }

    // Accepts only 1..100 percent; anything else falls back to the default.
    fun resolve(fromBid: Int?): Int =
        fromBid?.takeIf { it in 1..100 } ?: DEFAULT_VISIBILITY_PERCENT
}
