/*
 * Records install attribution as a JSON event: five utm values plus a map of extra parameters.
 * getArgs writes the utm keys and copies every extra entry into a nested "extra" object. load
 * reads the utm keys as optional strings and copies each key of "extra" into the map. save returns
 * the same object as getArgs.
 */
package com.landetor.sdk.protocol.commands;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class InstallReferrerCommand extends Command
{
    final public static String ID = "installreferrer";

    private String utm_source;
    private String utm_campaign;
    private String utm_medium;
    private String utm_content;
    private String utm_term;
    /**
     * Starts empty, and this initializer runs before the JSON constructor's body, so load can add
     * entries to it. The value constructor replaces it with the caller's map itself, not a copy.
     */
    private Map<String, Object> extra = new HashMap<>();

    public InstallReferrerCommand(String utm_source, String utm_campaign, String utm_medium, String utm_content, String utm_term, Map<String, Object> extraParams)
    {
        id = ID;
        this.utm_source = utm_source;
        this.utm_campaign = utm_campaign;
        this.utm_medium = utm_medium;
        this.utm_content = utm_content;
        this.utm_term = utm_term;
        extra = extraParams;
    }

    public InstallReferrerCommand(JSONObject json)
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
            if(json.has("order")) index = json.getLong("order");
            // Each utm key may be missing. optString then returns the null fallback, so the field
            // stays null.
            utm_source = json.optString("utm_source", null);
            utm_campaign = json.optString("utm_campaign", null);
            utm_medium = json.optString("utm_medium", null);
            utm_content = json.optString("utm_content", null);
            utm_term = json.optString("utm_term", null);
            // "extra" is required. Without it getJSONObject throws, leaving the map as it was and
            // the utm fields already loaded.
            JSONObject extraRef = json.getJSONObject("extra");
            Iterator<String> keysIter = extraRef.keys();
            while ( keysIter.hasNext() )
            {
                String key = keysIter.next();
                Object value = extraRef.get(key);
                // Values keep their JSON types, so a nested object stays a JSONObject inside the
                // map.
                extra.put(key, value);
            }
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
            JSONObject json = new JSONObject();
            json.put("event", getID());
            json.put("at", getAt());
            json.put("order", index);
            // A null utm value adds no key. On a command with only utm_source set, the record
            // holds just that one of the five.
            json.put("utm_source", utm_source);
            json.put("utm_campaign", utm_campaign);
            json.put("utm_medium", utm_medium);
            json.put("utm_content", utm_content);
            json.put("utm_term", utm_term);
            JSONObject extraJson = new JSONObject();
            // Each entry is put as it is, so an extra map of {channel=2} becomes the nested object
            // {"channel":2}.
            for(Map.Entry<String, Object> extraEntity : extra.entrySet())
            {
                extraJson.put(extraEntity.getKey(), extraEntity.getValue());
            }
            json.put("extra", extraJson);
            return json;
        }
        catch (Exception exc)
        {
            Log.e("InstallReferrerCommand", " json error for");
            exc.printStackTrace();
            return null;
        }
    }
}
