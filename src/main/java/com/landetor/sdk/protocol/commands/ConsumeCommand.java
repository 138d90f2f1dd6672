/*
 * Records a spend of currency as a JSON event, with its sink, place and an optional campaign.
 * getArgs builds the record, save returns it, and load reads it back. Call setCampaign after
 * construction and before getArgs to attach the campaign.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONObject;

public class ConsumeCommand extends Command
{
    final public static String ID = "consume";

    String currency;
    int    amount;
    String sink;
    String place;
    String camp;

    @SuppressWarnings("WeakerAccess")
    public ConsumeCommand(final String currency, final int amount, final String sink, final String place)
    {
        id         = ID;
        this.currency = currency;
        this.amount   = amount;
        this.sink     = sink;
        this.place    = place;
    }

    /**
     * The record is built only when getArgs runs, so a campaign set here appears in every record
     * built afterward.
     */
    public void setCampaign(String camp)
    {
        this.camp = camp;
    }

    public ConsumeCommand(JSONObject json)
    {
        load(json);
    }

    @Override
    public void load(JSONObject json)
    {
        // As in the other commands, a parse error here is printed.
        try
        {
            id       = json.getString("event");
            at       = json.getLong("at");
            if(json.has("order"))
                index = json.getLong("order");
            currency = json.getString("currency");
            amount   = json.getInt("amount");
            sink     = json.getString("sink");
            place    = json.getString("place");
            // camp is read last and with getString. A record that lacks it still loads every other
            // field before the exception is printed.
            camp     = json.getString("camp");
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
            args.put("order", index);
            args.put("currency", currency);
            args.put("amount", amount);
            args.put("sink", sink);
            args.put("place", place);
            // org.json drops a key whose value is null, so with no campaign set the record has no
            // "camp" key.
            args.put("camp", camp);

            return args;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            return null;
        }
    }
}
