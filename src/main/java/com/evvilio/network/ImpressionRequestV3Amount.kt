/*
 * Holds one impression report as plain string fields; event, amount, errorMessage, requestId,
 * versionId and response_id may be null, while every other field must be supplied.
 */
package com.evvilio.network

data class ImpressionRequestV3Amount(
    val appId: String,
    val adapterId: String,
    val placementId: String,
    val adType: String,
    val event: String?,
    val sdkVersion: String,
    val amount: String?,
    val errorMessage: String?,
    val partner: String,
    val result: String,
    val requestId: String?,
    val versionId: String?,
    val response_id: String?,
    val adapter_name: String,
    val timestamp_utc: String,
    val sizeId: String,

    val country: String,
    val adPartner:String
)
