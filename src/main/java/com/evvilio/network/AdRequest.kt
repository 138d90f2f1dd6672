package com.evvilio.network

import com.evvilio.banner.BannerQueuedEvent

/**
 * Body of a bid request; the property names are the JSON keys. [sidecar] carries queued banner
 * events and [eventFlush] marks a forced flush of them.
 */
data class AdRequest(
    val appName: String?,
    val packageName: String,
    val placementName: String?,
    val appVersion: String?,
    val appVersionCode: String?,
    val platformName: String,
    val sdkName: String,
    val adType: String,
    val country: String?,
    val sdkVersion: String?,
    val adPartner: String?,
    val placementFlag: Int?,
    val isLowSpec: Boolean,
    val adSizeWidth: Int?,
    val adSizeHeight: Int?,
    val sidecar: List<BannerQueuedEvent> = emptyList(),
    val eventFlush: Boolean = false
)
