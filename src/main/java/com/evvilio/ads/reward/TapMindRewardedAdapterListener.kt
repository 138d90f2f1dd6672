/*
 * Callbacks a rewarded ad adapter reports through for load, display, hide, click, failure and
 * reward. Most come in a plain form and a form with an extra Bundle, but load failure has only the
 * error form.
 */
package com.evvilio.ads.reward

import android.os.Bundle

import com.evvilio.adapter.listener.TapMindAdapterError

interface TapMindRewardedAdapterListener {
    fun onRewardedAdLoaded()
    fun onRewardedAdLoaded(extraInfo: Bundle?)
    fun onRewardedAdDisplayed()
    fun onRewardedAdDisplayed(extraInfo: Bundle)
    fun onRewardedAdHidden()
    fun onRewardedAdHidden(extraInfo: Bundle?)
    fun onRewardedAdClicked()
    fun onRewardedAdClicked(extraInfo: Bundle?)
    fun onRewardedAdLoadFailed(error: TapMindAdapterError)
    fun onRewardedAdDisplayFailed(error: TapMindAdapterError?)
    fun onRewardedAdDisplayFailed(error: TapMindAdapterError?, extraInfo: Bundle?)
    fun onUserRewarded(reward: TapMindReward)
    fun onUserRewarded(reward: TapMindReward?, extraInfo: Bundle?)
}
