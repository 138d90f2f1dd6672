/*
 * Links the user to an identifier from an outside provider and carries the pair as a JSON event.
 * The record has provider and value keys besides event, at and order. getArgs builds it, save
 * returns it, and load or the JSON constructor reads it back.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class ExternalIDCommand extends Command
{
    public static String ID = "externalId";

    private String provider;
    private String value;

    public ExternalIDCommand(String provider, String value)
    {
        id = ID;
        this.provider = provider;
        this.value = value;
    }

    public ExternalIDCommand(JSONObject json)
    {
        load(json);
    }

    @Override
    public JSONObject getArgs() {
        try
        {
            JSONObject args = new JSONObject();
            args.put("event", getID());
            args.put("at", getAt());
            args.put("order", index);
            args.put("provider", provider);
            args.put("value", value);
            return args;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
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
            // Both keys are required. A missing one stops loading at that key, after event, at and
            // order are already set.
            provider = json.getString("provider");
            value = json.getString("value");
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
