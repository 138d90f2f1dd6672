/*
 * Callbacks a native ad adapter uses to report load success or failure, display, and clicks, with
 * or without extra bundle data.
 */
package com.evvilio.ads.native_

import android.os.Bundle

import com.evvilio.adapter.listener.TapMindAdapterError

interface TapMindNativeAdAdapterListener {
    fun onNativeAdLoaded(ad: TapMindNativeAd?, params: Bundle?)
    fun onNativeAdLoadFailed(error: TapMindAdapterError)
    fun onNativeAdDisplayed(bundle: Bundle?)
    fun onNativeAdClicked(bundle: Bundle?)
    fun onNativeAdClicked()
}
