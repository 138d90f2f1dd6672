/*
 * Gson model for one ad-unit entry, read from single-letter JSON keys; every field is nullable,
 * and sizes defaults to an empty list.
 */
package com.evvilio.network

import com.google.gson.annotations.SerializedName

data class DataItem(
    @SerializedName("u") val adUnitId: String? = null,
    @SerializedName("p") val partner: String? = null,
    @SerializedName("pr") val priority: Int? = null,
    @SerializedName("a") val adapterId: Int? = null,
    @SerializedName("s") val sizes: List<AdSize>? = emptyList(),
    @SerializedName("t") val timeoutMs: Int? = null
)
