/*
 * Carries user profile parameters as a JSON event, keeping them as JSON object text in a string.
 * The Map constructor turns its map into that text, getArgs parses it into a nested "params"
 * object, and load reads it back as text.
 */
package com.landetor.sdk.protocol.commands;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class ProfileCommand extends Command
{
    final public static String ID = "profile";

    /**
     * JSON object text, for example {"level":3} from a map with level mapped to 3. The String
     * constructor stores its argument unparsed.
     */
    String params = "{}";

    public ProfileCommand(final String params)
    {
        this.id = ID;
        this.params = params;
    }

    public ProfileCommand(final Map<String, Object> params) {
        this.id = ID;
        this.params = new JSONObject(params).toString();
    }

    @SuppressWarnings("unused")
    public ProfileCommand(JSONObject json)
    {
        load(json);
    }

    @Override
    public void load(JSONObject json)
    {
        try
        {
            id = json.getString("event");
            params = json.getString("params");
            at     = json.getLong("at");
            if(json.has("order"))
                index = json.getLong("order");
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
            // Text that is not a JSON object throws here. The catch then logs params and returns
            // null.
            args.put("params", new JSONObject(params));
            return args;
        }
        catch (Exception exc)
        {
            Log.e("LandeTor::Profile", " json error for: " + params);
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
