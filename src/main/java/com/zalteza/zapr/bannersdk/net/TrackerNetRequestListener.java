/*
 * Listener given to tracker requests. A completed request is logged at verbose level, and a failed
 * one at warn level with the error's details; both lines name the request's base URL. Nothing else
 * is done with either outcome, and no request is repeated.
 */
package com.zalteza.zapr.bannersdk.net;

import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.net.GenericHttpRequest;
import com.zalteza.zapr.basesdk.net.GenericHttpResponse;
import com.zalteza.zapr.basesdk.net.NetworkError;
import com.zalteza.zapr.basesdk.net.NetworkRequestListener;

/**
 * Tracker requests need no answer; their outcome is only logged.
 */
public class TrackerNetRequestListener implements NetworkRequestListener {

    private static final String TAG = TrackerNetRequestListener.class.getSimpleName();

    @Override
    public void onNetworkRequestComplete(GenericHttpResponse response, GenericHttpRequest originalHttpRequest) {
        // The response body is never read.
        Log.v(TAG, "Tracker fired: " + originalHttpRequest.requestBaseUrl);
    }

    @Override
    public void onNetworkErrorOccurred(NetworkError error, GenericHttpRequest originalHttpRequest) {
        Log.w(TAG, "Tracker failed: " + originalHttpRequest.requestBaseUrl + " " + error.getErrorDetails());
    }
}
