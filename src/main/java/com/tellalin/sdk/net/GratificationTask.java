/*
 * Posts a network id and an amount to the gratification path with no callback, so UploadTask only
 * logs whether the request succeeded.
 */
package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.models.GratificationData;

import org.json.JSONObject;

/**
 * POST {base}gratification: {"networkId","amount"}.
 */
public final class GratificationTask extends UploadTask {
    private final GratificationData data;

    public GratificationTask(Context context, GratificationData data) {
        super(context, "gratification", null);
        this.data = data;
    }

    @Override
    protected String getBody() {
        try {
            return new JSONObject().put("networkId", data.getNetworkId()).put("amount", data.getAmount()).toString();
        } catch (Exception e) {
            // A serialization failure falls back to an empty JSON object instead of throwing.
            return "{}";
        }
    }
}
