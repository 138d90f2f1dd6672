/*
 * Turns a banner outcome into a BannerQueuedEvent and hands it to BannerEventQueue. queue fills
 * the event from explicit values plus optional refresh data from a BannerEventContext. It gives
 * each event a fresh UUID, which ackEvents later uses to remove it. queueSessionEvent pulls these
 * values from a BannerSession and tag before calling queue.
 */
package com.evvilio.banner

import android.content.Context
import com.evvilio.tapmindsads.TapMindLog
import com.evvilio.tapmindsads.UTCTimeUtils
import com.evvilio.network.DataItem
import java.util.UUID

object BannerEventReporter {

    private const val AREA = "BannerQueue"

    fun queue(
        context: Context,
        eventContext: BannerEventContext?,
        appId: String,
        adapterId: String,
        placementId: String,
        event: String,
        errorMessage: String?,
        partner: String,
        result: String,
        versionId: String?,
        responseId: String?,
        adapterName: String,
        sdkVersion: String,
        amount: Long = 0L,
        country: String,
        sizeId: String,
        adPartner: String
    ) {
        val ctx = context
        // Called for every event; after the first call init returns at once, and this makes sure
        // append has a stored context.
        BannerEventQueue.init(ctx)
        // now feeds only the refresh id; timestampUtc is taken separately.
        val now = System.currentTimeMillis()
        // With no event context the refresh number is 0, and no refresh id, request id or
        // placement name is stored.
        val refreshNumber = eventContext?.refreshNumber ?: 0
        // A positive number marks a refresh even when isFromRefresh is false, so refreshNumber 2
        // gives isRefresh true.
        val isRefresh = (eventContext?.isFromRefresh == true) || refreshNumber > 0
        val refreshId = eventContext?.let {
            BannerRefreshBridge.buildRefreshId(
                it.requestId,
                now,
                event,
                it.placementName,
                refreshNumber
            )
        }
        val queued = BannerQueuedEvent(
            eventId = UUID.randomUUID().toString(),
            refreshId = refreshId,
            requestId = eventContext?.requestId,
            isFromRefresh = isRefresh,
            refreshNumber = refreshNumber.takeIf { eventContext != null },
            appId = appId,
            adapterId = adapterId,
            placementId = placementId,
            event = event,
            sdkVersion = sdkVersion,
            errorMessage = errorMessage,
            partner = partner,
            result = result,
            versionId = versionId,
            responseId = responseId,
            adapterName = adapterName,
            timestampUtc = UTCTimeUtils.getUtcTimeString(),
            sizeId = sizeId,
            country = country,
            adPartner = adPartner,
            amount = amount,
            placementName = eventContext?.placementName
        )
        TapMindLog.d(AREA, "queue event=$event refresh#$refreshNumber is_refresh=$isRefresh refresh_id=${queued.refreshId ?: "—"}")
        BannerEventQueue.append(queued)
    }

    fun queueSessionEvent(
        session: BannerSession,
        tag: DataItem?,
        event: String,
        errorMessage: String?,
        result: String = "FAILURE",
        responseId: String? = null,
        sizeId: String = ""
    ) {
        // Falls back to the container's context when session.context() returns null.
        val context = session.context() ?: session.container.context
        // No event is queued while the session has no ad data.
        val data = session.adData ?: return
        // amount is not passed, so session events store 0; when tag is null, adapterId becomes "0"
        // and partner falls back to the session's adPartner or empty text.
        queue(
            context = context,
            eventContext = session.eventContext(),
            appId = data.appId.toString(),
            adapterId = tag?.adapterId?.toString() ?: "0",
            placementId = data.placementId.toString(),
            event = event,
            errorMessage = errorMessage,
            partner = tag?.partner ?: session.adPartner.orEmpty(),
            result = result,
            versionId = data.versionId?.toString(),
            responseId = responseId,
            adapterName = session.adapterName.orEmpty(),
            adPartner = session.adPartner.orEmpty(),
            sdkVersion = session.sdkVersion.orEmpty(),
            country = session.country.orEmpty(),
            sizeId = sizeId
        )
    }
}
