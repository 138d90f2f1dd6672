/*
 * Records a conversion of resources at a place, keeping the resources as JSON object text in a
 * string. The Map constructor turns its map into that text, getArgs parses it back into a nested
 * object, and load reads it as text again. setCampaign adds an optional campaign.
 */
package com.landetor.sdk.protocol.commands;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class ConvertingCommand  extends Command
{
    final public static String ID = "converting";

    /**
     * Holds JSON object text, where "{}" means no resources. The String constructor replaces it
     * with its currency argument as given.
     */
    String  resources = "{}";
    String  place;
    String  camp;

    public ConvertingCommand(final String currency, final String place)
    {
        id         = ID;
        resources = currency;
        this.place = place;
    }

    public ConvertingCommand(JSONObject json)
    {
        load(json);
    }

    public ConvertingCommand(final Map<String, Long> currency, final String place)
    {
        // A map such as {gold=5} becomes the text {"gold":5} before it is stored.
        this(new JSONObject(currency).toString(), place);
    }

    public void setCampaign(String camp)
    {
        this.camp = camp;
    }

    @Override
    public void load(JSONObject json)
    {
        try
        {
            id        = json.getString("event");
            resources = json.getString("resources");
            at        = json.getLong("at");
            if(json.has("order"))
                index = json.getLong("order");
            place     = json.getString("place");
            if(json.has("camp"))
                camp = json.getString("camp");
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }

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
            // Text that is not a JSON object throws here. The catch then logs place and resources
            // and returns null.
            args.put("resources", new JSONObject(resources));
            args.put("place", place);
            // A null or empty campaign leaves "camp" out, and load treats that key as optional to
            // match.
            if(camp != null && !camp.isEmpty())
                args.put("camp", camp);
            return args;
        }
        catch (Exception exc)
        {
            Log.e("LandeTor::Convert", " json error for: place: " + place + "   resources: " + resources);
            exc.printStackTrace();
            return null;
        }

    }

    @Override
    public JSONObject save()
    {
        return getArgs();
    }
}
