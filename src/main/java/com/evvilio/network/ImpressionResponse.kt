/*
 * Gson reply model whose three fields are all nullable, so keys missing from the JSON leave them
 * null.
 */
package com.evvilio.network

import com.google.gson.annotations.SerializedName

data class ImpressionResponse(
    @SerializedName("success") val success: Boolean? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("data") val data: ImpressionData? = null
)
