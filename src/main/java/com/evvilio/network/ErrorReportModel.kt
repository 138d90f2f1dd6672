/*
 * Response model for error reports; its only field, s, may be null.
 */
package com.evvilio.network

data class ErrorReportModel(
    val s: Int? = null
)
