/*
 * Sends impression and error reports to the ad server through Retrofit without blocking the
 * caller, logging each request, response and failure. Each method creates a new service proxy from
 * the shared ApiClient.retrofit, builds a request body from its arguments, enqueues the call and
 * returns at once. The callbacks only log, so callers get no result back and a failed report is
 * not retried.
 */
package com.evvilio.network

import com.evvilio.tapmindsads.TapMindLog
import com.evvilio.tapmindsads.UTCTimeUtils
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApiUtils {

    companion object {
        private const val TAG = "TapMindAPI"
    }

    /**
     * Every body is stamped with the UTC time at which it is built. The constructor arguments are
     * positional and follow the constructors' order, not this method's: sdkVersion comes right
     * after event.
     */
    fun callImpressionRequestAPI(
        appId: String,
        adapterId: String,
        placementId: String,
        adType: String,
        event: String,
        errorMessage: String,
        partner: String,
        result: String,
        requestId: String,
        versionId: String,
        responseId: String,
        adapterName: String,
        sdkVersion: String,
        amount: Long = 0,
        country: String,
        sizeId: String,
        adPartner: String
    ) {
        val api = ApiClient.retrofit.create(APInterface::class.java)
        val impressionRequestV3 = ImpressionRequestV3(
            appId,
            adapterId,
            placementId,
            adType,
            event,
            sdkVersion,
            errorMessage,
            partner,
            result,
            requestId,
            versionId,
            responseId,
            adapterName,
            UTCTimeUtils.getUtcTimeString(),
            sizeId,
            country,
            adPartner
        )
        // Both bodies are always built, though only one is sent. The amount goes out as a decimal
        // string, so 1500L becomes "1500".
        val impressionRequestV3Amount = ImpressionRequestV3Amount(
            appId,
            adapterId,
            placementId,
            adType,
            event,
            sdkVersion,
            amount.toString(),
            errorMessage,
            partner,
            result,
            requestId,
            versionId,
            responseId,
            adapterName,
            UTCTimeUtils.getUtcTimeString(),
            sizeId,
            country,
            adPartner
        )

        // Only the plain body is logged here, even when the amount body is the one sent.
        TapMindLog.d(
            "API",
            "callImpressionRequestAPI: $impressionRequestV3"
        )
        // A zero amount is reported without the amount field
        val call: Call<ImpressionResponseV3> = if (amount == 0L) {
            api.impressionRequestV3(impressionRequestV3)
        } else {
            // Any nonzero amount, negative ones included, takes this branch; for example, 250 is
            // sent in the amount field as "250".
            api.impressionRequestV3Amount(impressionRequestV3Amount)
        }

        TapMindLog.d(
            "API",
            "CALL impression-v3 | url=https://api.adserver.example/impression-v3 | event=$event " +
            "adType=$adType result=$result amount=$amount placementId=$placementId appId=$appId " +
            "partner=$partner adapterName=$adapterName adPartner=$adPartner requestId=$requestId"
        )
        // enqueue runs the request asynchronously, and its outcome reaches only the log.
        call.enqueue(object : Callback<ImpressionResponseV3> {
            override fun onResponse(
                call: Call<ImpressionResponseV3>,
                response: Response<ImpressionResponseV3>
            ) {
                // Retrofit calls onResponse for every HTTP reply, 4xx and 5xx included, so success
                // comes from isSuccessful; body() is null when the reply is unsuccessful.
                TapMindLog.d(
                    "API",
                    "RESPONSE impression-v3 | code=${response.code()} success=${response.isSuccessful} body=${response.body()} " +
                    "event=$event adType=$adType"
                )
            }

            // Reached when no HTTP reply is obtained or the reply cannot be processed, such as on
            // a network error.
            override fun onFailure(call: Call<ImpressionResponseV3>, t: Throwable) {
                TapMindLog.e(
                    "API",
                    "FAIL impression-v3 | event=$event adType=$adType error=${t.message}",
                    t
                )
            }
        })
    }

    /**
     * The country is taken from the device's default Locale rather than from the caller. The
     * platform and ad partner are fixed constants.
     */
    fun callErrorAPI(errorCode: String, packageName: String, sdkVersion: String) {
        val country = Locale.getDefault().country
        val api = ApiClient.retrofit.create(APInterface::class.java)
        val errorReportBody = ErrorReportBody(
            errorCode, sdkVersion, packageName, "Android", country, "Admob"
        )
        TapMindLog.d(
            "API",
            "CALL error-report | url=https://api.adserver.exampleerror-report | errorCode=$errorCode " +
            "packageName=$packageName sdkVersion=$sdkVersion country=$country"
        )
        // Like the impression report, this call is not retried, and its outcome is only logged.
        api.errorReport(errorReportBody).enqueue(object : Callback<ErrorReportModel> {
            override fun onResponse(
                call: Call<ErrorReportModel>,
                response: Response<ErrorReportModel>
            ) {
                TapMindLog.d(
                    "API",
                    "RESPONSE error-report | code=${response.code()} success=${response.isSuccessful} body=${response.body()} " +
                    "errorCode=$errorCode"
                )
            }

            override fun onFailure(call: Call<ErrorReportModel>, t: Throwable) {
                TapMindLog.e(
                    "API",
                    "FAIL error-report | errorCode=$errorCode error=${t.message}",
                    t
                )
            }
        })
    }
}
