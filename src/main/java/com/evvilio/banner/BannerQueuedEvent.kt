package com.evvilio.banner

import com.google.gson.annotations.SerializedName

/**
 * Queued banner event record, serialized with [BannerQueuedEventAdapter].
 */
data class BannerQueuedEvent(
    @SerializedName("event_id") val eventId: String,
    @SerializedName("refresh_id") val refreshId: String? = null,
    @SerializedName("requestId") val requestId: String? = null,
    @SerializedName("is_from_refresh") val isFromRefresh: Boolean = false,
    @SerializedName("refreshNumber") val refreshNumber: Int? = null,
    @SerializedName("appId") val appId: String,
    @SerializedName("adapterId") val adapterId: String,
    @SerializedName("placementId") val placementId: String,
    @SerializedName("adType") val adType: String = "Banner",
    @SerializedName("event") val event: String,
    @SerializedName("sdkVersion") val sdkVersion: String,
    @SerializedName("errorMessage") val errorMessage: String?,
    @SerializedName("partner") val partner: String,
    @SerializedName("result") val result: String,
    @SerializedName("versionId") val versionId: String?,
    @SerializedName("response_id") val responseId: String?,
    @SerializedName("adapter_name") val adapterName: String,
    @SerializedName("timestamp_utc") val timestampUtc: String,
    @SerializedName("sizeId") val sizeId: String,
    @SerializedName("country") val country: String,
    @SerializedName("adPartner") val adPartner: String,
    /** Omitted from JSON by the adapter when zero. */
    @SerializedName("amount") val amount: Long = 0L,
    @SerializedName("placementName") val placementName: String? = null,
)
