/*
 * Models a purchase receipt event with price, currency, transaction id, receipt data and an
 * optional campaign. It is built either in code, through the first constructor and the chained
 * setters, or from JSON through load. save returns getArgs, which writes the same keys that load
 * reads, so the JSON constructor can rebuild a saved command.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptCommand extends Command {
    public static String ID = "receipt";
    private double price;
    private String currency;
    private String camp;
    private String transactionId;
    private String receipt;

    public ReceiptCommand(String transactionId, String receipt) {
        this.id = ID;
        this.transactionId = transactionId;
        this.receipt = receipt;
    }

    public ReceiptCommand(JSONObject value) {
        load(value);
    }

    public ReceiptCommand setPrice(double price) {
        this.price = price;
        return this;
    }

    public ReceiptCommand setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public ReceiptCommand setCampaign(String camp) {
        this.camp = camp;
        return this;
    }


    @Override
    public void load(JSONObject cmd) {
        try {
            // Keys are read in order, and the first failure ends loading, so a missing currency
            // key also leaves price, receipt, transactionId and camp unset.
            this.id = cmd.getString("event");
            this.at = cmd.getLong("at");
            if(cmd.has("order")) {
                this.index = cmd.getLong("order");
            }

            this.currency = cmd.getString("currency");
            this.price = cmd.getDouble("price");
            this.receipt = cmd.getString("receipt");
            this.transactionId = cmd.getString("transactionId");
            if(cmd.has("camp")) {
                this.camp = cmd.getString("camp");
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject save() {
        return getArgs();
    }

    @Override
    public boolean canSend() {
        // Price must exceed a small threshold, so zero or negative amounts are never sent. A null
        // currency, which happens when the first constructor is used without setCurrency, is not
        // sent either.
        return super.canSend() && price > 0.0001f && currency != null && !currency.isEmpty();
    }

    @Override
    public JSONObject getArgs() {

        try {
            JSONObject event = new JSONObject();
            event.put("event", getID());
            event.put("at", getAt());
            event.put("order", index);
            // With org.json, putting a null value removes the key, so a null currency produces no
            // currency key, and loading that output stops at the currency key.
            event.put("currency", currency);
            event.put("price", price);
            event.put("receipt", receipt);
            event.put("transactionId", transactionId);
            // A null or empty campaign is left out, which matches load treating camp as optional.
            if(camp!=null && !camp.isEmpty()) {
                event.put("camp", camp);
            }

            return event;

        } catch (JSONException e) {
            e.printStackTrace();
        }

     return null;

    }
}
