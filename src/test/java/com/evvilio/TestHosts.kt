/*
 * Provides two shared helpers. recorder builds a dynamic proxy for a listener interface that logs
 * each call as text and keeps its raw arguments. Params is a fixed parameters object for one ad
 * unit.
 */
package com.evvilio

import android.os.Bundle
import com.evvilio.adapter.listener.TapMindAdapterError
import com.evvilio.adapter.listener.TapMindAdapterResponseParameters
import java.lang.reflect.Proxy

/** A host listener of interface [T] that records each call as "name(errors, numbers, texts, enums)" in [log]. */
fun <T> recorder(type: Class<T>, log: MutableList<String>, args: MutableList<Array<Any?>> = mutableListOf()): T =
    type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, m, a ->
        when (m.name) {
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === a!![0]
            "toString" -> "recorder"
            else -> {
                // Only errors, numbers, strings and enums reach the text, so bundles, views and ad
                // objects show up only in args. An error with code 204 and message "No fill." logs
                // as "onXLoadFailed(204,No fill.)", and a call with no arguments logs as "name()".
                log += m.name + (a ?: emptyArray()).filter { it is TapMindAdapterError || it is Number || it is String || it is Enum<*> }
                    .joinToString(",", "(", ")") { if (it is TapMindAdapterError) "${it.errorCode},${it.errorMessage}" else "$it" }
                args += a ?: emptyArray()
                // The proxy returns null as every listener call's result, which fits methods that
                // return nothing.
                null
            }
        }
    })

/** The parameters a mediation adapter hands the SDK, for one ad unit. */
class Params(private val unit: String) : TapMindAdapterResponseParameters {
    // Params overrides neither equals nor hashCode, so each instance has its own identity hash.
    // The ad caches are looked up by that hash.
    override fun getAdUnitId() = unit
    override fun getThirdPartyAdPlacementId() = unit
    override fun getServerParameters() = Bundle()
    override fun getCustomParameters() = Bundle()
    override fun getBidResponse() = ""
    override fun getConsentString() = ""
    override fun getLocalExtraParameters(): Map<String, Any> = emptyMap()
    override fun hasUserConsent() = true
    override fun isAgeRestrictedUser() = false
    override fun isDoNotSell() = false
    override fun isTesting() = false
}
