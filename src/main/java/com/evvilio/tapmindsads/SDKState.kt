package com.evvilio.tapmindsads

/** Life of the SDK inside the mediation host: init moves it from UNINITIALIZED to READY or KILLED. */
enum class SDKState {
    UNINITIALIZED,
    INITIALIZING,
    READY,
    KILLED
}
