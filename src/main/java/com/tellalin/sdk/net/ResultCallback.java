package com.tellalin.sdk.net;

/**
 * Result of a request task: exactly one of the two is called.
 */
public interface ResultCallback<S, F> {
    void onSuccess(Object result);

    void onFailure(F error);
}
