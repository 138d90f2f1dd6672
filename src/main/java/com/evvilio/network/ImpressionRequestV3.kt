/*
 * Describes a single impression report covering app, adapter, placement, partner, outcome and UTC
 * timestamp.
 */
package com.evvilio.network

/**
 * Only event, errorMessage, requestId, versionId and response_id may be null; every other field
 * must be given a value.
 */
data class ImpressionRequestV3(
    val appId: String,
    val adapterId: String,
    val placementId: String,
    val adType: String,
    val event: String?,
    val sdkVersion: String,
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
    val adPartner: String
)
