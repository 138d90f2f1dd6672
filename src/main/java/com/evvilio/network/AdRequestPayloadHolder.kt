package com.evvilio.network

/**
 * Holds the payload of the latest load, set by the mediation adapters.
 */
object AdRequestPayloadHolder {
    @Volatile
    private var _payload: AdRequestPayload? = null

    val payload: AdRequestPayload?
        get() = _payload

    @JvmStatic
    fun setPayload(p: AdRequestPayload?) {
        _payload = p
    }
}
