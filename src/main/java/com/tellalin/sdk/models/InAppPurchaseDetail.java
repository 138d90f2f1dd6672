/*
 * Mutable purchase record. The text fields default to "" and price defaults to 0.0f, so an unset
 * record reads as free, with an empty product and currency.
 */
package com.tellalin.sdk.models;

/**
 * An in-app purchase the app reports.
 */
public class InAppPurchaseDetail {
    private String productId = "";
    /**
     * Price is a float, so large or finely divided amounts can lose precision.
     */
    private float price;
    private String currencyCode = "";

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
