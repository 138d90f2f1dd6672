/*
 * Reports the stages of an adapter load to the mediation endpoint and never lets an exception
 * reach the caller. trackLoadStarted clears the shared LoadToBidSession flag and sends an ATTEMPT.
 * The timeout path reads that flag and sends a FAILURE only while no bid request has been marked.
 * Every report goes through report, which does nothing when impression reporting is disabled and
 * otherwise hands the network work to MediationImpressionReporter's background thread.
 */
package com.evvilio.network

import android.content.Context
import java.util.Locale

object LoadToBidTracker {

    /** Call at the start of an adapter load; resets the bid session and reports the attempt. */
    @JvmStatic
    fun trackLoadStarted(
        context: Context?,
        adType: String,
        placementName: String,
        adapterName: String,
        adPartner: String,
        sdkVersion: String
    ) {
        try {
            // This reset must run before the report so that a flag left set by an earlier load
            // does not suppress this load's timeout report.
            LoadToBidSession.reset()
            report(context, adType, placementName, adapterName, adPartner, sdkVersion, "load started", "ATTEMPT")
        } catch (_: Throwable) {}
        // Never throw to the caller
    }

    /** Call when load fails before bid request is sent. */
    @JvmStatic
    fun trackBlockedBeforeBid(
        context: Context?,
        adType: String,
        placementName: String,
        adapterName: String,
        adPartner: String,
        sdkVersion: String,
        reason: String
    ) {
        try {
            report(
                context, adType, placementName, adapterName, adPartner,
                sdkVersion, reason, "FAILURE"
            )
        } catch (_: Throwable) {}
    }

    /** Call when the adapter's loading timeout fires; reports only if no bid request has been sent yet. */
    @JvmStatic
    fun trackTimeoutBeforeBid(
        context: Context?,
        adType: String,
        placementName: String,
        adapterName: String,
        adPartner: String,
        sdkVersion: String,
        timeoutMs: Long
    ) {
        try {
            // For example, with timeoutMs 5000 and no markBidRequestInitiated call since the
            // reset, the reason becomes "timeout before bid-request after 5000ms".
            if (!LoadToBidSession.bidRequestInitiated) {
                trackBlockedBeforeBid(
                    context, adType, placementName, adapterName, adPartner, sdkVersion,
                    "timeout before bid-request after ${timeoutMs}ms"
                )
            }
        } catch (_: Throwable) {}
    }

    private fun report(
        context: Context?,
        adType: String,
        placementName: String,
        adapterName: String,
        adPartner: String,
        sdkVersion: String,
        message: String,
        result: String
    ) {
        // The same check runs again inside executeSafely; when reporting is disabled, nothing is
        // scheduled.
        if (!BidConfigHolder.isImpressionReportingEnabled()) return
        try {
            MediationImpressionReporter.executeSafely {
                // Country and package name are read on the worker thread, and a null context gives
                // an empty package name.
                val country = Locale.getDefault().country
                val pkg = context?.packageName.orEmpty()
                MediationImpressionReporter.sendAdRequestFromMediation(
                    packageName = pkg,
                    placementName = placementName,
                    adType = adType,
                    sdkVersion = sdkVersion,
                    errorMessage = message,
                    result = result,
                    adapterName = adapterName,
                    country = country,
                    adPartner = adPartner
                )
            }
        } catch (_: Throwable) {}
    }
}
