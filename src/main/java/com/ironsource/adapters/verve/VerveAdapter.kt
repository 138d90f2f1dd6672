/*
 * Starts the network SDK with the application context and calls onInitSuccess straight away. The
 * base class's collectBiddingData passes biddingToken on as "token" and reports failure for a null
 * or empty token.
 */
package com.ironsource.adapters.verve

import android.content.Context
import net.pubnative.lite.sdk.HyBid
import com.ironsource.adapters.BiddingNetworkAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.logger.IronLog

/** The net.pubnative network adapter: init starts the SDK, whose token is the bidding data. */
class VerveAdapter : BiddingNetworkAdapter() {

    override fun init(adData: AdData, context: Context, listener: NetworkInitializationListener?) {
        IronLog.ADAPTER_API.verbose()
        HyBid.initialize(context.applicationContext)
        listener?.onInitSuccess()
    }

    override fun getNetworkSDKVersion(): String = HyBid.VERSION

    /**
     * Asked of the SDK anew on every bid request; nothing is cached here.
     */
    override fun biddingToken(): String? = HyBid.getToken()
}
