/*
 * Posts an in-app purchase's product id, price and currency to the purchase path with no callback,
 * so the outcome only appears in the log.
 */
package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.models.InAppPurchaseDetail;

import org.json.JSONObject;

/**
 * POST {base}purchase: {"productId","price","currency"} (reporting only).
 */
public final class PurchaseTask extends UploadTask {
    private final InAppPurchaseDetail detail;

    public PurchaseTask(Context context, InAppPurchaseDetail detail) {
        super(context, "purchase", null);
        this.detail = detail;
    }

    @Override
    protected String getBody() {
        try {
            // The float goes through its decimal string before widening, so 0.99f is sent as 0.99
            // rather than 0.9900000095367432.
            return new JSONObject().put("productId", detail.getProductId()).put("price", Double.parseDouble(Float.toString(detail.getPrice())))
                    .put("currency", detail.getCurrencyCode()).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
