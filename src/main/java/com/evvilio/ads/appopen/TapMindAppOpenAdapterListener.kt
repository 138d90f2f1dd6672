package com.evvilio.ads.appopen

import android.os.Bundle

import com.evvilio.adapter.listener.TapMindAdapterError

/**
 * Result of an app-open ad load; the Bundle form carries the creative id.
 */
interface TapMindAppOpenAdapterListener {
    fun onAppOpenAdLoaded()
    fun onAppOpenAdLoaded(extraInfo: Bundle)
    fun onAppOpenAdLoadFailed(error: TapMindAdapterError)
}
