/*
 * Starts the network SDK with the application context and reports success at once, without
 * waiting. collectBiddingData in the base class sends biddingToken as the "token" entry and fails
 * when the token is null or empty.
 */
package com.ironsource.adapters.inmobi

import android.content.Context
import com.inmobi.sdk.InMobiSdk
import com.ironsource.adapters.BiddingNetworkAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.logger.IronLog

/** The com.inmobi network adapter: init starts the SDK, whose token is the bidding data. */
class InMobiAdapter : BiddingNetworkAdapter() {

    override fun init(adData: AdData, context: Context, listener: NetworkInitializationListener?) {
        IronLog.ADAPTER_API.verbose()
        InMobiSdk.init(context.applicationContext)
        listener?.onInitSuccess()
    }

    override fun getNetworkSDKVersion(): String = InMobiSdk.VERSION

    /**
     * Read fresh on each bid request; the token is not cached.
     */
    override fun biddingToken(): String? = InMobiSdk.getToken()
}
