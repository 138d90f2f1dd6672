/*
 * Records a gain of currency as a JSON event. The value constructor builds one from its arguments,
 * and the JSON constructor rebuilds one from a record that getArgs made. save and getArgs return
 * the same object, with the keys event, at, order, currency, amount, source and place. load reads
 * those keys back in that order.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONObject;

public class AcquireCommand extends Command
{
    /**
     * Written as "event". load replaces id with whatever name the record stores.
     */
    public static String ID = "acquire";

    String currency;
    int    amount;
    String source;
    String place;

    @SuppressWarnings("WeakerAccess")
    public AcquireCommand(String currency, final int amount, final String source, String place)
    {
        id = ID;
        this.currency = currency;
        this.amount   = amount;
        this.source   = source;
        this.place    = place;
    }

    public AcquireCommand(JSONObject json)
    {
       load(json);
    }

    @Override
    public void load(JSONObject json)
    {
        try
        {
            id       = json.getString("event");
            at       = json.getLong("at");
            if(json.has("order"))
                index = json.getLong("order");
            currency = json.getString("currency");
            amount   = json.getInt("amount");
            // source is the only optional key. A record without it loads with source null and does
            // not throw.
            source   = json.optString("source", null);
            place    = json.getString("place");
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

    @Override
    public JSONObject getArgs()
    {
        try
        {
            JSONObject args = new JSONObject();
            args.put("event", getID());
            args.put("at", getAt());
            // order is always written. It is 0 unless SetIndex or load set another value.
            args.put("order", index);
            args.put("currency", currency);
            args.put("amount", amount);
            args.put("source", source);
            args.put("place", place);

            return args;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            return null;
        }
    }
}
