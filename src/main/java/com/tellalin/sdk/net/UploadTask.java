/*
 * Base for the JSON POST uploads: subclasses supply the body through getBody and may hook
 * onResult. The URL joins the base URL, the path and the app parameters built from AdManager's
 * application id and security key. After the request, onPostExecute reduces the parsed result to a
 * boolean, runs onResult, then either logs or calls the callback.
 */
package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.utils.UrlEncoder;

/**
 * A POST of a JSON body to {base}{path}?{app parameters}. Any 2xx answer is success; the callback
 * (may be null) gets onSuccess(null) or onFailure(message).
 */
public abstract class UploadTask extends BaseRequestTask<Boolean> {
    private final String path;
    private final ResultCallback<Void, String> callback;

    protected UploadTask(Context context, String path, ResultCallback<Void, String> callback) {
        super(context);
        this.path = path;
        this.callback = callback;
    }

    /**
     * The JSON body.
     */
    protected abstract String getBody();

    @Override
    protected String getUrl() {
        AdManager m = AdManager.getInstance();
        return UrlEncoder.getBaseUrl() + path + "?" + UrlEncoder.buildAdNetworksParams(context, m.getApplicationId(), m.getSecurityKey());
    }

    @Override
    protected String getParameters() {
        return getBody();
    }

    @Override
    protected RequestMethodType getMethodType() {
        return RequestMethodType.POST;
    }

    @Override
    protected Boolean parseResponse(String response) {
        // Any response that reaches parsing counts as success; its content is not examined.
        return Boolean.TRUE;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A null result counts as failure.
        boolean ok = result != null && result;
        // Runs first, so subclass side effects such as InitTask's stored flag are in place before
        // the callback or the log.
        onResult(ok);
        if (callback == null) {
            Logger.d(getClass().getSimpleName() + (ok ? " done" : " failed"));
        } else if (ok) {
            callback.onSuccess(null);
        } else {
            callback.onFailure(getClass().getSimpleName() + " failed!");
        }
    }

    /**
     * Runs before the callback.
     */
    protected void onResult(boolean success) {
    }
}
