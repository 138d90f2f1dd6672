/*
 * Sends a GET to a tracking URL and returns the response unparsed. A non-empty session id is
 * URL-encoded and appended as a query parameter.
 */
package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.utils.StringUtils2;
import com.tellalin.sdk.utils.UrlEncoder;

/**
 * GET of a tracking URL, with the session id added when there is one.
 */
public final class TrackerRequestTask extends BaseRequestTask<String> {
    private final String url;
    private final String sessionId;

    public TrackerRequestTask(Context context, String url, String sessionId) {
        super(context);
        this.url = url;
        this.sessionId = sessionId;
    }

    @Override
    protected String getUrl() {
        if (!StringUtils2.isNotEmpty(sessionId)) return url;
        // The separator depends on the URL: "/t?x=1" becomes "/t?x=1&sessionId=abc", while "/t"
        // becomes "/t?sessionId=abc".
        return url + (url.contains("?") ? "&" : "?") + "sessionId=" + UrlEncoder.encode(sessionId);
    }

    @Override
    protected String getParameters() {
        return "";
    }

    @Override
    protected RequestMethodType getMethodType() {
        return RequestMethodType.GET;
    }

    @Override
    protected String parseResponse(String response) {
        return response;
    }

    /**
     * Nothing here acts on the result, so the outcome of a tracking call isn't reported.
     */
    @Override
    protected void onPostExecute(String result) {
    }
}
