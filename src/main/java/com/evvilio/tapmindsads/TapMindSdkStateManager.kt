package com.evvilio.tapmindsads

import java.util.concurrent.atomic.AtomicReference

/** The SDK's process-wide [SDKState]. */
object TapMindSdkStateManager {
    val sdkState = AtomicReference(SDKState.UNINITIALIZED)

    @JvmStatic
    fun ready() = sdkState.set(SDKState.READY)

    @JvmStatic
    fun kill() = sdkState.set(SDKState.KILLED)

    /** Back to UNINITIALIZED (for tests). */
    @JvmStatic
    fun reset() = sdkState.set(SDKState.UNINITIALIZED)
}
