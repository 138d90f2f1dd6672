/*
 * Thin wrapper over android.util.Log that prefixes each tag, so tag "API" is written as
 * "TapMind/API"; every level is written, with no debug switch.
 */
package com.evvilio.tapmindsads

import android.util.Log

/**
 * The SDK's log, written under "TapMind/<tag>".
 */
object TapMindLog {
    private fun tag(tag: String) = "TapMind/$tag"

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag(tag), msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag(tag), msg)
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        Log.w(tag(tag), msg)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String, t: Throwable? = null) {
        Log.e(tag(tag), msg, t)
    }
}
