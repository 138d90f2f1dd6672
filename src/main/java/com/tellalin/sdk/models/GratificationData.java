package com.tellalin.sdk.models;

/**
 * A reward earned on a network, reported to the server.
 */
public class GratificationData {
    private String networkId = "";
    private double amount;

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
