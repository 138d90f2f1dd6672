/*
 * Reports that a push notification from a campaign was delivered, as a JSON event whose "camp" key
 * holds the campaign id. getArgs builds it, save returns it, and load reads it back.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONObject;

public class PushDeliveredCommand extends Command
{
    public static String ID = "pushDelivered";

    private String campID;

    public PushDeliveredCommand(final String id)
    {
        // The constructor's id argument is the campaign id. The event name goes to the inherited
        // id field through this.id.
        campID = id;
        this.id = ID;
    }

    @SuppressWarnings("unused")
    public PushDeliveredCommand(JSONObject json)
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
            // camp is required. Without it, campID stays null after the other fields have loaded.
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
