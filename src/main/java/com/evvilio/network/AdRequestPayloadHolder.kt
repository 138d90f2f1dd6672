package com.evvilio.network

/**
 * Holds the payload of the latest load, set by the mediation adapters.
 */
object AdRequestPayloadHolder {
    @Volatile
    private var payload: AdRequestPayload? = null

    val playLoad: AdRequestPayload?
        get() = payload

    @JvmStatic
    fun setPlayLoad(p: AdRequestPayload?) {
        payload = p
    }
}
