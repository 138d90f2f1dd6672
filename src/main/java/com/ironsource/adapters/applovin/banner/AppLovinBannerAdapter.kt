/*
 * Loads and destroys AppLovin banner ads for the LevelPlay mediation layer. loadAd checks the zone
 * id, the shared AppLovin SDK instance and the requested size, and reports any failure to the
 * listener at once. It then builds the view on the main thread and asks the ad service for the
 * next ad in that zone. getBannerSize and getBannerLayoutParams map the same size descriptions in
 * parallel, so their cases must stay aligned. bannerAdView is shared by loadAd and destroyAd, and
 * both touch it only inside main-thread posts, so the posts run in the order they were made.
 */
package com.ironsource.adapters.applovin.banner

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout.LayoutParams
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAdSize
import com.ironsource.adapters.applovin.AppLovinAdapter
import com.ironsource.mediationsdk.AdapterUtils
import com.ironsource.mediationsdk.AdapterUtils.dpToPixels
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
import com.ironsource.mediationsdk.logger.IronLog.ADAPTER_API
import com.ironsource.mediationsdk.logger.IronLog.INTERNAL
import com.ironsource.mediationsdk.model.NetworkSettings
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseBanner

class AppLovinBannerAdapter(networkSettings: NetworkSettings) :
    LevelPlayBaseBanner<AppLovinAdapter>(networkSettings) {

    /**
     * Posts to the main looper run in the order they were posted, so a destroy posted after a load
     * runs after that load's view is created.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * This field is only written or cleared inside main-thread posts.
     */
    private var bannerAdView: AppLovinAdView? = null

    override fun loadAd(
        adData: AdData,
        activity: Activity,
        bannerSize: ISBannerSize,
        listener: BannerAdListener
    ) {
        val zoneId = adData.getString("zoneId")
        ADAPTER_API.verbose("zoneId = ${zoneId ?: ""}")

        // A null or empty zone id fails with code 1002 before the SDK is touched.
        if (zoneId.isNullOrEmpty()) {
            val errorMessage = "Missing params - ${"zoneId"}"
            INTERNAL.error(errorMessage)
            listener.onAdLoadFailed(
                ADAPTER_ERROR_TYPE_INTERNAL,
                1002,
                errorMessage
            )
            return
        }

        val appLovinSdk = AppLovinAdapter.getAppLovinSdk()
        if (appLovinSdk == null) {
            INTERNAL.error("AppLovin SDK instance is null")
            // Code 1000 is used both here and for an unsupported size, so only the message tells
            // the two apart.
            listener.onAdLoadFailed(
                ADAPTER_ERROR_TYPE_INTERNAL,
                1000,
                "AppLovin SDK instance is null"
            )
            return
        }

        val applicationContext = activity.applicationContext

        // The size is checked before the layout params are built, so the 0x0 params that
        // getBannerLayoutParams returns for rejected sizes are never used.
        val adSize = getBannerSize(applicationContext, bannerSize)
        if (adSize == null) {
            val errorMessage = "Unsupported banner size"
            INTERNAL.error(errorMessage)
            listener.onAdLoadFailed(
                ADAPTER_ERROR_TYPE_INTERNAL,
                1000,
                errorMessage
            )
            return
        }

        // Gather setup for presenting banner ad
        val bannerLayoutParams = getBannerLayoutParams(applicationContext, bannerSize)

        // loadAd returns before the ad loads; the result comes later through the
        // AppLovinBannerListener callbacks.
        mainHandler.post {
            // Create a banner with our banner size
            val adView = AppLovinAdView(adSize, applicationContext)
            // One object takes the load callback and the display, click and view-event callbacks,
            // so it sees this view's whole life.
            val bannerListener = AppLovinBannerListener(listener, adView, bannerLayoutParams)

            adView.setAdDisplayListener(bannerListener)
            adView.setAdClickListener(bannerListener)
            adView.setAdViewEventListener(bannerListener)

            bannerAdView = adView

            // Load a banner ad for our zone ID
            appLovinSdk.adService.loadNextAdForZoneId(zoneId, bannerListener)
        }
    }

    override fun destroyAd(adData: AdData) {
        ADAPTER_API.verbose()

        mainHandler.post {
            // The safe call makes a destroy with no view, or a second destroy, do nothing.
            bannerAdView?.destroy()
            bannerAdView = null
        }
    }

    /**
     * LARGE gets the standard banner, the same as BANNER. For CUSTOM, heights 40 to 60 inclusive
     * give BANNER: 50 is accepted, while 90 returns null and the load fails.
     */
    private fun getBannerSize(context: Context, bannerSize: ISBannerSize): AppLovinAdSize? {
        return when (bannerSize.description) {
            "BANNER", "LARGE" -> AppLovinAdSize.BANNER
            "RECTANGLE" -> AppLovinAdSize.MREC
            "SMART" -> if (AdapterUtils.isLargeScreen(context))
                AppLovinAdSize.LEADER
            else
                AppLovinAdSize.BANNER
            "CUSTOM" -> {
                if (bannerSize.height in 40..60) {
                    AppLovinAdSize.BANNER
                } else {
                    null
                }
            }
            else -> null
        }
    }

    private fun getBannerLayoutParams(context: Context, bannerSize: ISBannerSize): LayoutParams {
        val layoutParams = when (bannerSize.description) {
            "LARGE", "BANNER" -> {
                LayoutParams(
                    dpToPixels(context, 320),
                    dpToPixels(context, 50)
                )
            }
            "RECTANGLE" -> {
                LayoutParams(
                    dpToPixels(context, 300),
                    dpToPixels(context, 250)
                )
            }
            "SMART" -> {
                // On large screens this gives 728x90 dp, matching LEADER in getBannerSize;
                // otherwise it gives 320x50.
                if (AdapterUtils.isLargeScreen(context)) {
                    LayoutParams(
                        dpToPixels(context, 728),
                        dpToPixels(context, 90)
                    )
                } else {
                    LayoutParams(
                        dpToPixels(context, 320),
                        dpToPixels(context, 50)
                    )
                }
            }
            "CUSTOM" -> {
                if (bannerSize.height in 40..60) {
                    LayoutParams(
                        dpToPixels(context, 320),
                        dpToPixels(context, 50)
                    )
                } else {
                    // This is reached only for sizes that getBannerSize rejects.
                    LayoutParams(0, 0)
                }
            }
            else -> {
                LayoutParams(0, 0)
            }
        }
        layoutParams.gravity = Gravity.CENTER
        return layoutParams
    }
}
