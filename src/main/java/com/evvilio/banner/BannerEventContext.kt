/*
 * Carries the session, request, placement and refresh details of one banner event.
 */
package com.evvilio.banner

data class BannerEventContext(
    val sessionId: String,
    val requestId: String?,
    val placementName: String?,
    val refreshNumber: Int,
    val isFromRefresh: Boolean,
)
