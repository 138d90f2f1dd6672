package com.ironsource.adapters.applovin.banner

import android.widget.FrameLayout
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.logger.IronLog

/**
 * Listens to one banner load of [adView]: a received ad is rendered in the view, which goes to the
 * mediation listener with [layoutParams]; a failure passes the network's code on; a click is
 * reported as such.
 */
class AppLovinBannerListener(
    private val listener: BannerAdListener,
    private val adView: AppLovinAdView,
    private val layoutParams: FrameLayout.LayoutParams
) : AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener,
    AppLovinAdViewEventListener {

    override fun adReceived(ad: AppLovinAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        adView.renderAd(ad)
        listener.onAdLoadSuccess(adView, layoutParams)
    }

    override fun failedToReceiveAd(errorCode: Int) {
        val message = "Failed to load banner, errorCode = $errorCode"
        IronLog.ADAPTER_CALLBACK.error(message)
        listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, errorCode, message)
    }

    override fun adDisplayed(ad: AppLovinAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun adHidden(ad: AppLovinAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun adClicked(ad: AppLovinAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun adLeftApplication(ad: AppLovinAd, adView: AppLovinAdView) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }
}
