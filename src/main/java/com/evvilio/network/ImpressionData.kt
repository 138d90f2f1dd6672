/*
 * Holds one app's impression count, with an optional ad type, as a Gson-mapped payload.
 */
package com.evvilio.network

import com.google.gson.annotations.SerializedName

data class ImpressionData(
    @SerializedName("appId")
    val appId: String,
    @SerializedName("count")
    val count: Int,
    @SerializedName("adType")
    val adType: String? = null
)
