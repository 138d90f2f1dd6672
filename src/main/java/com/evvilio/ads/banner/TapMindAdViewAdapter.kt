/*
 * Contract for adapters that load a banner-style view ad for a given format and report results to
 * an optional listener.
 */
package com.evvilio.ads.banner

import android.content.Context

import com.evvilio.adapter.listener.TapMindAdapterResponseParameters
import com.evvilio.tapmindsads.TapMindAdFormat

interface TapMindAdViewAdapter {
    fun loadAdViewAd(parameters: TapMindAdapterResponseParameters, adSize: TapMindAdFormat?, context: Context, adapterListener: TapMindAdViewAdapterListener?)
}
