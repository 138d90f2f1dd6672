package com.zalteza.zapr.basesdk.net;

/**
 * Result of one HTTP request, filled by NetworkRequestWorker.
 */
public class GenericHttpResponse {

    public boolean isRequestSuccessful = false;
    public NetworkError error = new NetworkError();
    public int httpResponseCode;
    public String getHttpResponseMessage;
    public String responseData;
    public String contentType;
}
