package com.landetor.sdk.util.net;

/**
 * Receives the body of a finished request, or the error text when error is true.
 */
public interface HTTPListener
{
    void OnResponse(HTTPAsyncTask task, boolean error, String response);
}
