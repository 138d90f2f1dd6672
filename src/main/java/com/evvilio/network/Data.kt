/*
 * Gson model for an ad's type, placement, app and event; every field is nullable and defaults to
 * null.
 */
package com.evvilio.network

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("adType") val adType: String? = null,
    @SerializedName("placementId") val placementId: String? = null,
    @SerializedName("appId") val appId: String? = null,
    @SerializedName("event") val event: String? = null,
)
