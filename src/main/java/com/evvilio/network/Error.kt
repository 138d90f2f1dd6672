/*
 * Gson model pairing an error message with its numeric code.
 */
package com.evvilio.network

import com.google.gson.annotations.SerializedName

data class Error(
    @SerializedName("message") val message: String,
    @SerializedName("code") val code: Int
)
