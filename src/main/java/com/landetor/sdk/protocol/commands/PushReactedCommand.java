/*
 * Reports that the user reacted to a push notification from a campaign, as a JSON event with the
 * campaign id under "camp". getArgs builds it, save returns it, and load reads it back.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONObject;

public class PushReactedCommand extends Command
{
    public static String ID = "pushReacted";

    private String campID;

    public PushReactedCommand(final String id)
    {
        // Here id is the campaign id passed in, while this.id names the inherited field that holds
        // the event name.
        campID = id;
        this.id = ID;
    }

    @SuppressWarnings("unused")
    public PushReactedCommand(JSONObject json)
    {
        load(json);
    }

    @Override
    public void load(JSONObject json)
    {
        try
        {
            id = json.getString("event");
            at = json.getLong("at");
            if(json.has("order")) index = json.getLong("order");
            campID = json.getString("camp");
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
            // A null campaign id leaves "camp" out, and loading such a record then prints the
            // exception at that key.
            args.put("camp", campID);
            return args;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            return null;
        }
    }
}
