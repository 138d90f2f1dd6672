/*
 * Request body for error reports; callErrorAPI fills platform and adPartner with constants.
 */
package com.evvilio.network

data class ErrorReportBody(
    val errorCode: String,
    val version: String,
    val packageName: String,
    val platform: String,
    val country: String,
    val adPartner: String,
)
