package com.evvilio.adapter.listener

/**
 * An error handed to an adapter listener: a code and an optional message.
 */
class TapMindAdapterError(val errorCode: Int, val errorMessage: String?) {
    val message: String?
        get() = errorMessage
}
