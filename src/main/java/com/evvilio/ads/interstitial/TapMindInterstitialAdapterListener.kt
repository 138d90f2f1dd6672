package com.evvilio.ads.interstitial

import android.os.Bundle

import com.evvilio.adapter.listener.TapMindAdapterError

/**
 * Callbacks of an interstitial load and show, each with and without a Bundle of details.
 */
interface TapMindInterstitialAdapterListener {
    fun onInterstitialAdLoaded()
    fun onInterstitialAdLoaded(extraInfo: Bundle?)
    fun onInterstitialAdLoadFailed(error: TapMindAdapterError?)
    fun onInterstitialAdDisplayed()
    fun onInterstitialAdDisplayed(extraInfo: Bundle?)
    fun onInterstitialAdDisplayFailed(error: TapMindAdapterError?)
    fun onInterstitialAdDisplayFailed(error: TapMindAdapterError?, extraInfo: Bundle?)
    fun onInterstitialAdClicked()
    fun onInterstitialAdClicked(extraInfo: Bundle?)
    fun onInterstitialAdHidden()
    fun onInterstitialAdHidden(extraInfo: Bundle?)
}
