package com.evvilio.ads.banner

import android.os.Bundle
import android.view.View

import com.evvilio.adapter.listener.TapMindAdapterError

/**
 * Callbacks of a banner (ad view) load and its later life, each with and without a Bundle of
 * details.
 */
interface TapMindAdViewAdapterListener {
    fun onAdViewAdLoaded(adView: View)
    fun onAdViewAdLoaded(adView: View, adInfo: Bundle?)
    fun onAdViewAdLoadFailed(error: TapMindAdapterError)
    fun onAdViewAdDisplayed()
    fun onAdViewAdDisplayed(adInfo: Bundle?)
    fun onAdViewAdDisplayFailed(error: TapMindAdapterError)
    fun onAdViewAdDisplayFailed(error: TapMindAdapterError, adInfo: Bundle?)
    fun onAdViewAdClicked()
    fun onAdViewAdClicked(adInfo: Bundle?)
    fun onAdViewAdHidden()
    fun onAdViewAdHidden(adInfo: Bundle?)
    fun onAdViewAdExpanded()
    fun onAdViewAdExpanded(adInfo: Bundle?)
    fun onAdViewAdCollapsed()
    fun onAdViewAdCollapsed(adInfo: Bundle?)
}
