/*
 * Contract for adapters that load a native ad, given the requested asset count, and report through
 * the supplied listener.
 */
package com.evvilio.ads.native_

import android.content.Context

import com.evvilio.adapter.listener.TapMindAdapterResponseParameters

interface TapMindNativeAdapter {
    fun loadNativeAd(
        parameters: TapMindAdapterResponseParameters,
        context: Context?,
        desiredAssetCount: Int,
        listener: TapMindNativeAdAdapterListener
    )
}
