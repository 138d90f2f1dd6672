// Stand-in for the mediation host's callback of a bidding-data request: the network's bid data
// (its token) or why there is none.
package com.ironsource.mediationsdk.bidding;

import java.util.Map;

public interface BiddingDataCallback {
    void onSuccess(Map<String, Object> biddingData);

    void onFailure(String errorMessage);
}
