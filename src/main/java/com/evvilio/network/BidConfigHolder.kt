/*
 * Process-wide switch for impression reporting, on by default and changed only by a non-null flag;
 * @Volatile makes each write visible to readers on other threads.
 */
package com.evvilio.network

import kotlin.jvm.JvmStatic

object BidConfigHolder {
    @Volatile
    private var impressionReportingEnabled: Boolean = true

    @JvmStatic
    fun updateImpressionReportingFlag(flag: Boolean?) {
        when (flag) {
            true -> impressionReportingEnabled = true
            false -> impressionReportingEnabled = false
            null -> { /* null leaves the flag unchanged */ }
        }
    }

    @JvmStatic
    fun isImpressionReportingEnabled(): Boolean = impressionReportingEnabled
}
