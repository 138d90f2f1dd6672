package com.ironsource.adapters.applovin

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.logger.IronLog

/**
 * The network adapter of the com.applovin ad network: the mediation host initialises it once, and its ad units read the
 * SDK instance it keeps through [getAppLovinSdk] (null until init has run).
 */
class AppLovinAdapter : BaseAdapter() {

    companion object {
        private const val ADAPTER_VERSION = "1.0.0"

        @Volatile
        private var appLovinSdk: AppLovinSdk? = null

        @JvmStatic
        fun getAppLovinSdk(): AppLovinSdk? = appLovinSdk
    }

    override fun init(adData: AdData, context: Context, listener: NetworkInitializationListener?) {
        IronLog.ADAPTER_API.verbose()
        appLovinSdk = AppLovinSdk.getInstance(context.applicationContext)
        listener?.onInitSuccess()
    }

    override fun getAdapterVersion(): String = ADAPTER_VERSION

    override fun getNetworkSDKVersion(): String = AppLovinSdk.VERSION
}
