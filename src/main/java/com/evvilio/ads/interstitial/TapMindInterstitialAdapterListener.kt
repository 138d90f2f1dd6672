package com.evvilio.ads.interstitial

import android.os.Bundle

import com.evvilio.adapter.listener.TapMindAdapterError

/**
 * Callbacks of an interstitial load and show, each with and without a Bundle of details.
 */
interface TapMindInterstitialAdapterListener {
    fun onInterstitialAdLoaded()
    fun onInterstitialAdLoaded(loaded: Bundle?)
    fun onInterstitialAdLoadFailed(TapMindAdapterError: TapMindAdapterError?)
    fun onInterstitialAdDisplayed()
    fun onInterstitialAdDisplayed(loaded: Bundle?)
    fun onInterstitialAdDisplayFailed(TapMindAdapterError: TapMindAdapterError?)
    fun onInterstitialAdDisplayFailed(TapMindAdapterError: TapMindAdapterError?, loaded: Bundle?)
    fun onInterstitialAdClicked()
    fun onInterstitialAdClicked(loaded: Bundle?)
    fun onInterstitialAdHidden()
    fun onInterstitialAdHidden(loaded: Bundle?)
}
