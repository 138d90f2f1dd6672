/*
 * Process-wide volatile flag, readable from any thread, recording whether a bid request was marked
 * since the last reset.
 */
package com.evvilio.network

object LoadToBidSession {
    @Volatile
    var bidRequestInitiated: Boolean = false
        private set

    @JvmStatic
    fun reset() {
        bidRequestInitiated = false
    }

    @JvmStatic
    fun markBidRequestInitiated() {
        bidRequestInitiated = true
    }
}
