/*
 * Records an ad event from an external platform as a JSON event, with its revenue, type and unit
 * type. getArgs builds the record and save returns it. load reads revenue with getDouble and the
 * three strings with getString.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtAdActionCommand extends Command
{
    public static String ID = "extAdAction";

    String platform;
    /**
     * Starts at 0.0. The value constructor replaces it, and load replaces it only when the record
     * holds a number under "revenue".
     */
    double revenue = 0.0;
    String type;
    String unitType;

    @SuppressWarnings("WeakerAccess")
    public ExtAdActionCommand(String platform, double revenue, String type, String unitType)
    {
        id = ID;
        this.platform = platform;
        this.revenue = revenue;
        this.type = type;
        this.unitType = unitType;
    }

    public ExtAdActionCommand(JSONObject json)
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
            // Only JSONException is caught. org.json rejects a NaN or infinite double with that
            // exception, so a revenue of Double.NaN makes getArgs return null.
            args.put("revenue", revenue);
            args.put("type", type);
            args.put("unitType", unitType);
            args.put("platform", platform);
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
            revenue = json.getDouble("revenue");
            type = json.getString("type");
            unitType = json.getString("unitType");
            platform = json.getString("platform");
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
