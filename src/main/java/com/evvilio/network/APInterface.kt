/*
 * Declares Retrofit POST endpoints that serialize each body argument and return an unexecuted
 * Call, which the caller must execute or enqueue to send the request.
 */
package com.evvilio.network

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

internal interface APInterface {
    /**
     * Relative paths like this resolve against the base URL configured when Retrofit builds this
     * interface.
     */
    @POST("impression")
    fun impressionRequest(@Body impressionRequest: ImpressionRequest): Call<ImpressionResponse>

    @POST("impression-v3")
    fun impressionRequestV3(@Body impressionRequest: ImpressionRequestV3): Call<ImpressionResponseV3>

    /**
     * Three methods post to impression-v3 with different body types, yet all parse the same
     * response type.
     */
    @POST("impression-v3")
    fun impressionRequestV3Amount(@Body impressionRequest: ImpressionRequestV3Amount): Call<ImpressionResponseV3>

    @POST("impression-v3")
    fun adRequestFromMediation(@Body request: AdRequestFromMediationRequest): Call<ImpressionResponseV3>

    @POST("error-report")
    fun errorReport(@Body errorReportBody: ErrorReportBody): Call<ErrorReportModel>
}
