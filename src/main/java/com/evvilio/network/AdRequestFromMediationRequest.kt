package com.evvilio.network

/**
 * Body of the "adRequestFromMediation" report; the property names are the JSON keys.
 */
data class AdRequestFromMediationRequest(
    val timestamp_utc: String,
    val event: String,
    val appId: String,
    val placementId: String,
    val evvilio_punitId: String,
    val versionId: String,
    val result: String,
    val errorMessage: String,
    val adType: String,
    val adPartner: String,
    val adapterName: String,
    val country: String,
    val sdkVersion: String
)
