package com.evvilio.tapmindsads

object EvvilioSdkUtils {
    /** True for a non-null string that is not blank. */
    @JvmStatic
    fun isValidString(s: String?): Boolean = !s.isNullOrBlank()
}
