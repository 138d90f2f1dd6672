package com.ironsource.adapters

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog

/**
 * What the bidding network adapters share: the mediation host initialises each once, and its ad
 * units ask it for the bidding data (its network SDK's token) that goes with each bid request.
 */
abstract class BiddingNetworkAdapter : BaseAdapter() {

    /** The network SDK's bidding token, or null while it has none. */
    protected abstract fun biddingToken(): String?

    override fun getAdapterVersion(): String = "1.0.0"

    fun collectBiddingData(biddingDataCallback: BiddingDataCallback) {
        val token = biddingToken()
        if (token.isNullOrEmpty()) {
            val message = "Returned token is null"
            IronLog.INTERNAL.error(message)
            biddingDataCallback.onFailure(message)
            return
        }
        IronLog.ADAPTER_API.verbose("token = $token")
        biddingDataCallback.onSuccess(mapOf("token" to token))
    }
}
