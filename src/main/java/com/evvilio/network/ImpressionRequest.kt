package com.evvilio.network

import com.google.gson.annotations.SerializedName

/**
 * Body of the legacy "impression" call; every field may be left out.
 */
data class ImpressionRequest(
    @SerializedName("data") val data: Data? = null
)
