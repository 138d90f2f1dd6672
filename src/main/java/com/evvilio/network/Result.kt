package com.evvilio.network

/**
 * Outcome of a server call: [Success] with the parsed body, or [Failure] with an [AdError].
 */
sealed class Result()

class Success(val data: Any?) : Result()
