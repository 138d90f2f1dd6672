/*
 * Fetches a URL with GET and passes the response body, unchanged, to an HtmlListener.
 */
package com.tellalin.sdk.net;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.utils.StringUtils2;

public final class GetHtmlTask extends BaseRequestTask<String> {

    private String url;
    private HtmlListener listener;

    public GetHtmlTask(Context context, String baseUrl, @NonNull HtmlListener listener) {
        super(context);
        this.context = context;
        this.url = baseUrl;
        this.listener = listener;
    }

    @Override
    protected String parseResponse(String response) {
        return toResult(response);
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected String getParameters() {
        return "";
    }

    /**
     * Identity step used by parseResponse; the body is returned as it came.
     */
    protected String toResult(String response) {
        return response;
    }

    @Override
    protected RequestMethodType getMethodType() {
        return RequestMethodType.GET;
    }

    protected void notifyResult(String result) {
        if (listener == null) {
            Logger.d("resultDelegate for GetHTMLTask not present, cannot notify result!");
        } else {
            // A null body from a failed request and a body that StringUtils2.hasText rejects both
            // get the same fixed failure message.
            if (StringUtils2.hasText(result))
                listener.onSuccess(result);
            else
                listener.onFailure("failed to load html content!");
        }
    }

    @Override
    protected void onPostExecute(String result) {
        notifyResult(result);
    }

    public interface HtmlListener extends ResultCallback<String, Object> {
    }
}
