/*
 * Formats the current instant as a UTC timestamp string.
 */
package com.evvilio.tapmindsads

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object UTCTimeUtils {
    /** The current time in ISO-8601 UTC, e.g. 2024-01-02T03:04:05Z. */
    @JvmStatic
    fun getUtcTimeString(): String {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the digits ASCII.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date())
    }
}
