/*
 * Sends mediation ad-request events to the backend without blocking the caller's thread.
 * executeSafely queues work on one daemon thread with the lowest priority, so reports run one at a
 * time in the order they were submitted. It drops the work when impression reporting is disabled
 * or the executor rejects it. sendAdRequestFromMediation builds the request, fills the request id
 * and version id with fixed defaults, and sends it asynchronously through Retrofit, logging
 * failures instead of throwing.
 */
package com.evvilio.network

import com.evvilio.tapmindsads.TapMindLog
import com.evvilio.tapmindsads.UTCTimeUtils
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object MediationImpressionReporter {

    private const val TAG = "TapMindAdapter"

    const val EVENT_AD_REQUEST_FROM_MEDIATION = "adRequestFromMediation"
    private const val DEFAULT_NUMERIC_ID = "0"
    private const val DEFAULT_REQUEST_ID = ""

    /**
     * Because the thread is a daemon, it does not keep the process alive. All tasks share this one
     * thread, so a slow block delays every later one.
     */
    private val executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "TapMind-MediationImpression").apply {
            isDaemon = true
            priority = Thread.MIN_PRIORITY
        }
    }

    fun executeSafely(block: () -> Unit) {
        if (!BidConfigHolder.isImpressionReportingEnabled()) return
        try {
            executor.execute {
                // Errors from the block are logged here rather than escaping and ending the worker
                // thread.
                try {
                    block()
                } catch (e: Throwable) {
                    TapMindLog.e("API", "MediationImpressionReporter.executeSafely failed", e)
                }
            }
        } catch (_: RejectedExecutionException) {
        } catch (e: Throwable) {
            TapMindLog.e("API", "MediationImpressionReporter.executeSafely schedule failed", e)
        }
    }

    fun sendAdRequestFromMediation(
        packageName: String,
        placementName: String,
        adType: String,
        sdkVersion: String,
        errorMessage: String,
        result: String,
        adapterName: String,
        country: String,
        adPartner: String
    ) {
        try {
            val request = AdRequestFromMediationRequest(
                timestamp_utc = UTCTimeUtils.getUtcTimeString(),
                event = EVENT_AD_REQUEST_FROM_MEDIATION,
                appId = packageName,
                placementId = placementName,
                evvilio_punitId = DEFAULT_REQUEST_ID,
                versionId = DEFAULT_NUMERIC_ID,
                result = result,
                errorMessage = errorMessage,
                adType = adType,
                adPartner = adPartner,
                adapterName = adapterName,
                country = country,
                sdkVersion = sdkVersion
            )
            // A new Retrofit service is created on each call; enqueue returns at once and the
            // callbacks run later.
            val apiInterface = ApiClient.getRetrofit().create(APInterface::class.java)
            apiInterface.adRequestFromMediation(request).enqueue(object : Callback<ImpressionResponseV3> {
                // Any HTTP reply, including error status codes, is ignored; only transport
                // failures reach onFailure and get logged.
                override fun onResponse(call: Call<ImpressionResponseV3>, response: Response<ImpressionResponseV3>) {}
                override fun onFailure(call: Call<ImpressionResponseV3>, t: Throwable) {
                    TapMindLog.e("API", "adRequestFromMediation network failure", t)
                }
            })
        } catch (e: Throwable) {
            TapMindLog.e("API", "sendAdRequestFromMediation failed", e)
        }
    }
}
