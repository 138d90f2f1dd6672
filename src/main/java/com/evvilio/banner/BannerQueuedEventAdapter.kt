/*
 * Converts BannerQueuedEvent to and from a flat JSON object for Gson, using the same key names as
 * the data class's SerializedName values. write emits the required strings every time, but leaves
 * out optional strings that are null, an amount of zero and a null refreshNumber. read walks the
 * object's keys in any order, fills local variables that start from defaults, and builds the event
 * only after endObject. Because a missing key reads back as its default, omitting a field in write
 * and reading it back both give the same value.
 */
package com.evvilio.banner

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Writes [BannerQueuedEvent] as a flat JSON object, leaving out null optional fields and a zero amount.
 */
class BannerQueuedEventAdapter : TypeAdapter<BannerQueuedEvent>() {

    /**
     * A null event is written as a JSON null, not as an empty object.
     */
    override fun write(out: JsonWriter, value: BannerQueuedEvent?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.beginObject()

        fun nameStr(name: String, v: String) {
            out.name(name).value(v)
        }

        // Optional fields are written as an absent key rather than a JSON null, and read then
        // leaves the matching local at null.
        fun nameOptStr(name: String, v: String?) {
            if (v != null) out.name(name).value(v)
        }

        nameStr("appId", value.appId)
        nameStr("adapterId", value.adapterId)
        nameStr("placementId", value.placementId)
        nameStr("adType", value.adType)
        nameStr("event", value.event)
        nameStr("sdkVersion", value.sdkVersion)
        nameOptStr("errorMessage", value.errorMessage)
        nameStr("partner", value.partner)
        nameStr("result", value.result)
        nameOptStr("requestId", value.requestId)

        nameOptStr("versionId", value.versionId)
        nameOptStr("response_id", value.responseId)
        nameStr("adapter_name", value.adapterName)
        nameStr("timestamp_utc", value.timestampUtc)
        nameStr("sizeId", value.sizeId)
        nameStr("country", value.country)
        nameStr("adPartner", value.adPartner)
        // Zero is skipped because read starts amount at 0L; for example, amount 0 writes no
        // "amount" key and still reads back as 0.
        if (value.amount != 0L) out.name("amount").value(value.amount)
        nameOptStr("placementName", value.placementName)

        out.name("event_id").value(value.eventId)
        nameOptStr("refresh_id", value.refreshId)
        // is_from_refresh is always written, false included, unlike the other non-required fields.
        out.name("is_from_refresh").value(value.isFromRefresh)
        if (value.refreshNumber != null) out.name("refreshNumber").value(value.refreshNumber)

        out.endObject()
    }

    /**
     * Missing keys fall back to empty strings for required text, "Banner" for adType, false, 0L or
     * null. So an object without "event_id" yields an event whose eventId is "", not an error.
     */
    override fun read(reader: JsonReader): BannerQueuedEvent {
        var appId = ""
        var adapterId = ""
        var placementId = ""
        var adType = "Banner"
        var event = ""
        var sdkVersion = ""
        var errorMessage: String? = null
        var partner = ""
        var result = ""
        var requestId: String? = null
        var versionId: String? = null
        var responseId: String? = null
        var adapterName = ""
        var timestampUtc = ""
        var sizeId = ""
        var country = ""
        var adPartner = ""
        var amount = 0L
        var placementName: String? = null
        var eventId = ""
        var refreshId: String? = null
        var isFromRefresh = false
        var refreshNumber: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one. Keys not listed
            // are consumed with skipValue so the reader stays aligned on the next name.
            when (reader.nextName()) {
                "appId" -> appId = reader.nextString()
                "adapterId" -> adapterId = reader.nextString()
                "placementId" -> placementId = reader.nextString()
                "adType" -> adType = reader.nextString()
                "event" -> event = reader.nextString()
                "sdkVersion" -> sdkVersion = reader.nextString()
                "errorMessage" -> {
                    // Only the nullable fields go through nextStringOrNull. The other fields call
                    // nextString, which expects a string token, so a JSON null there fails the
                    // read.
                    errorMessage = nextStringOrNull(reader)
                }

                "partner" -> partner = reader.nextString()
                "result" -> result = reader.nextString()
                "requestId" -> requestId = nextStringOrNull(reader)
                "versionId" -> versionId = nextStringOrNull(reader)
                "response_id" -> responseId = nextStringOrNull(reader)
                "adapter_name" -> adapterName = reader.nextString()
                "timestamp_utc" -> timestampUtc = reader.nextString()
                "sizeId" -> sizeId = reader.nextString()
                "country" -> country = reader.nextString()
                "adPartner" -> adPartner = reader.nextString()
                "amount" -> amount = reader.nextLong()
                "placementName" -> {
                    placementName = nextStringOrNull(reader)
                }

                "event_id" -> eventId = reader.nextString()
                "refresh_id" -> {
                    refreshId = nextStringOrNull(reader)
                }

                "is_from_refresh" -> isFromRefresh = reader.nextBoolean()
                "refreshNumber" -> refreshNumber = reader.nextInt()
                else -> reader.skipValue()
            }
        }
        // Closing the object here consumes its end token, leaving the reader ready for whatever
        // follows this event.
        reader.endObject()

        return BannerQueuedEvent(
            eventId = eventId,
            refreshId = refreshId,
            requestId = requestId,
            isFromRefresh = isFromRefresh,
            refreshNumber = refreshNumber,
            appId = appId,
            adapterId = adapterId,
            placementId = placementId,
            adType = adType,
            event = event,
            sdkVersion = sdkVersion,
            errorMessage = errorMessage,
            partner = partner,
            result = result,
            versionId = versionId,
            responseId = responseId,
            adapterName = adapterName,
            timestampUtc = timestampUtc,
            sizeId = sizeId,
            country = country,
            adPartner = adPartner,
            amount = amount,
            placementName = placementName,
        )
    }

    /**
     * Peeks before consuming, and uses nextNull on a null token so the reader still advances past
     * that value.
     */
    private fun nextStringOrNull(reader: JsonReader): String? {
        return if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            null
        } else {
            reader.nextString()
        }
    }
}
