package com.evvilio.network

import com.google.gson.annotations.SerializedName

/**
 * One size a tag may serve, read from the tag's "s" list. JSON keys: "w" (width in dp), "h" (height
 * in dp), "id" (the size label reported as sizeId).
 */
data class AdSize(
    @SerializedName("w") val width: Int? = null,
    @SerializedName("h") val height: Int? = null,
    @SerializedName("id") val sizeId: String? = null
)
