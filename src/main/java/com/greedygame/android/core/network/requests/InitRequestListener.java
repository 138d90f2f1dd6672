package com.greedygame.android.core.network.requests;

import com.greedygame.android.a.a.RequestException;

/**
 * Result of the campaign request, on the main thread: the campaign JSON or the error.
 */
public interface InitRequestListener {

    void onSuccess(String campaignJson);

    void onError(RequestException error);
}
