/*
 * Records a purchase as a JSON event: a product bought in a store at a price and currency, with an
 * optional transaction id, receipt and campaign plus a verify flag. Call the setters to fill the
 * optional parts after construction and before getArgs or save. getArgs writes each optional
 * string only when it is non-empty, and load reads each only when present.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class PurchaseCommand extends Command
{
    public static String ID = "purchase";

    private String transactionId;
    private String currency;
    private String product;
    private String store;
    private String receipt;
    private double price;
    private boolean verify;
    private String camp;

    public PurchaseCommand(String product, String currency, String store, double price)
    {
        id = ID;
        this.product = product;
        this.currency = currency;
        this.store = store;
        this.price = price;
        // A new purchase starts unverified until SetVerify(true) is called.
        verify   = false;
    }

    public PurchaseCommand(JSONObject json)
    {
        load(json);
    }

    public void SetTransactionID(String id)
    {
        // The parameter id hides the inherited field that holds the event name, so only
        // transactionId changes here.
        transactionId = id;
    }

    public void SetVerify(boolean flag)
    {
        verify = flag;
    }

    public void SetReceipt(String r)
    {
        receipt = r;
    }

    public void setCampaign(String camp)
    {
        this.camp = camp;
    }

    @Override
    public JSONObject getArgs() {
        try
        {
            JSONObject args = new JSONObject();
            args.put("event", getID());
            args.put("at", getAt());
            args.put("order", index);
            args.put("currency", currency);
            // A NaN or infinite price makes org.json throw JSONException, so getArgs returns null.
            args.put("price", price);
            args.put("store", store);
            args.put("product", product);
            args.put("verify", verify);
            // An empty transaction id counts as none: both "" and null leave the key out.
            if((transactionId != null)&&(transactionId.length()>0) )
                args.put("transactionId", transactionId);
            if((receipt != null)&&(receipt.length()>0) )
                args.put("receipt", receipt);
            if(camp != null && !camp.isEmpty())
                args.put("camp", camp);
            return args;

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }

    }
    @Override
    public void load(JSONObject json)
    {
        try
        {
            id       = json.getString("event");
            at       = json.getLong("at");
            if(json.has("order")) index = json.getLong("order");
            currency = json.getString("currency");
            price    = json.getDouble("price");
            product       = json.getString("product");
            store    = json.getString("store");
            // Unlike the three optional strings below, verify is required on load. getArgs always
            // writes it, so the records it builds carry it.
            verify   = json.getBoolean("verify");
            if(json.has("transactionId"))
                transactionId = json.getString("transactionId");
            if(json.has("receipt"))
                receipt = json.getString("receipt");
            if(json.has("camp"))
                camp = json.getString("camp");
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    @Override
    public JSONObject save()
    {
        return getArgs();
    }
 }
