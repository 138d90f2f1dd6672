/*
 * Loads native ads through the EvviLioMediationAdapter singleton for ironSource's BaseNativeAd.
 * loadAd first stores a payload built from app info, locale and the placementcode configuration in
 * AdRequestPayloadHolder, then starts the load with a request whose ids and bid response are empty
 * strings. The network's load, display and click callbacks are mapped onto the NativeAdListener.
 * Unlike the rewarded adapter, it keeps no timeout, latch or queue, and the loaded TapMindNativeAd
 * is not stored.
 */
package com.ironsource.adapters.custom.tapmind

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.ironsource.mediationsdk.adunit.adapter.BaseNativeAd
import com.ironsource.mediationsdk.adunit.adapter.listener.NativeAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.model.NetworkSettings
import com.evvilio.adapter.EvviLioMediationAdapter
import com.evvilio.adapter.listener.TapMindAdapterError
import com.evvilio.adapter.listener.TapMindAdapterResponseParameters
import com.evvilio.ads.native_.TapMindNativeAd
import com.evvilio.ads.native_.TapMindNativeAdAdapterListener
import com.evvilio.network.AdRequestPayload
import com.evvilio.network.AdRequestPayloadHolder

import java.util.Locale

class TapMindNativeAdapter(networkSettings: NetworkSettings) : BaseNativeAd<TapMindCustomAdapter>(networkSettings) {



    private val TAG = "TapMindAdapter"
    private val TAG1 = "TapMindNativeAdapter"

    override fun loadAd(
        adData: AdData,
        context: Context,
        nativeAdListener: NativeAdListener,
    ) {
        val response = GeoProviderIronSource
        val appInfo = response.getAppInfo(context)
        // A missing or non-String placementcode becomes an empty code, which selects environment 4
        // below instead of 1.
        val placementCode = adData.getConfiguration()["placementcode"] as? String ?: ""
        val country = Locale.getDefault().country
        response.get(country)

        // Set in the holder shared with the rewarded adapter before the load starts, replacing any
        // payload stored earlier.
        AdRequestPayloadHolder.setPayload(
            AdRequestPayload(

                app = appInfo.appName,
                placementCode = placementCode,
                appVersion = appInfo.versionName,
                adType = "Native",
                country = country,
                bundle = appInfo.packageName,
                mediatorAdapterClassName = "TapMindNativeAdapter",
                mediatorAdapterVersion = response.SDK_VERSION,
                appVersionCode = appInfo.versionCode,
                mediationProvider = "ironSource",
                environment = if (placementCode.isNotEmpty()) 1 else 4,
                debug = appInfo.isDebuggable
            ))


        // The cast throws ClassCastException when the context is not an Activity, so callers must
        // pass one.
        val activity = context as Activity
        // Unlike the rewarded request, both the ad unit id and the placement id are empty here;
        // the consent values match the rewarded ones.
        val requestParameters = object : TapMindAdapterResponseParameters {
            override fun isDoNotSell(): Boolean? = false
            override fun getThirdPartyAdPlacementId(): String = ""
            override fun getLocalExtraParameters(): Map<String, Any?> = emptyMap()
            override fun getBidResponse(): String = ""
            override fun getAdUnitId(): String = ""
            override fun getConsentString(): String = ""
            override fun hasUserConsent(): Boolean? = true
            override fun isAgeRestrictedUser(): Boolean? = false
            override fun isTesting(): Boolean = false
            override fun getCustomParameters(): Bundle = Bundle()
            override fun getServerParameters(): Bundle = Bundle()
        }

        EvviLioMediationAdapter.getInstance().loadNativeAd(
            requestParameters,
            activity,
            0,
            object : TapMindNativeAdAdapterListener {
                // Success is reported without keeping nativeAd or the loadSource bundle.
                override fun onNativeAdLoaded(nativeAd: TapMindNativeAd?, loadSource: Bundle?) {
                    nativeAdListener.onAdLoadSuccess()

                }


                // Failures are typed as internal errors carrying the network's own code and
                // message.
                override fun onNativeAdLoadFailed(tapmindAdapterError: TapMindAdapterError) {
                    nativeAdListener.onAdLoadFailed(
                        AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                        tapmindAdapterError.errorCode,
                        tapmindAdapterError.message)
                }

                // A display is reported only as opened; the bundle is ignored.
                override fun onNativeAdDisplayed(errorMessage: Bundle?) {
                    nativeAdListener.onAdOpened()
                }

                // Both click overloads report the same single click event.
                override fun onNativeAdClicked() {
                    nativeAdListener.onAdClicked()
                }

                override fun onNativeAdClicked(errorMessage: Bundle?) {
                    nativeAdListener.onAdClicked()
                }
            }



        )
    }

    /**
     * Releases nothing, since loadAd keeps no reference to the loaded ad.
     */
    override fun destroyAd(adData: AdData) {

    }
}
