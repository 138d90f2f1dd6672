/*
 * Gson fills named ad settings from numbered JSON keys, and every field is nullable. Because each
 * parameter has a default, missing keys keep those defaults, while an explicit JSON null still
 * overrides them.
 */
package com.evvilio.network

import com.google.gson.annotations.SerializedName

data class AdData(

    @SerializedName("2")
    val adapters: List<DataItem>? = emptyList(),

    @SerializedName("3")
    val appId: Int? = null,

    @SerializedName("4")
    val placementId: Int? = null,

    @SerializedName("1")
    val adType: String? = null,

    @SerializedName("5")
    val requestId: String? = null,

    @SerializedName("6")
    val versionId: Int? = null,

    @SerializedName("7")
    val timeOut: Int? = null,

    @SerializedName("8")
    val isMed: Boolean? = null,

    @SerializedName("9")
    val enableRefresh: Boolean? = null,

    @SerializedName("10")
    val refreshDuration: Int? = null,

    @SerializedName("11")
    val retryDuration: Int? = null,

    @SerializedName("12")
    val retryAttempts: Int? = null,

    @SerializedName("13")
    val refreshAdapters: List<DataItem>? = null,

    @SerializedName("14")
    val eventFlushTimeoutMs: Int? = null,

    @SerializedName("15")
    val refreshBannerVisibility: Int? = null,

    @SerializedName("acked_event_ids")
    val ackedEventIds: List<String>? = null,
)
