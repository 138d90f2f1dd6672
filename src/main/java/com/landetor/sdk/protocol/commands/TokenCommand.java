/*
 * Models a push-token registration event that holds a device token and its provider name and
 * converts itself to and from JSON using the same keys. The token value is written only while push
 * notifications are enabled.
 */
package com.landetor.sdk.protocol.commands;

import com.landetor.sdk.LandeTor;

import org.json.JSONObject;

public class TokenCommand extends Command {
    public static String ID = "token";
    String token;
    String provider;

    public TokenCommand(String deviceID, String provider) {
        this.id = ID;
        this.token = deviceID;
        this.provider = provider;
    }

    public TokenCommand(JSONObject value) {
        load(value);
    }

    @Override
    public void load(JSONObject cmd) {
        try {
            this.id = cmd.getString("event");
            this.at = cmd.getLong("at");
            if(cmd.has("order")) {
                this.index = cmd.getLong("order");
            }
            this.token = cmd.getString("token");
            this.provider = cmd.getString("provider");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject save() {return getArgs();}

    @Override
    public JSONObject getArgs() {
        try {
            JSONObject event = new JSONObject();
            event.put("event", getID());
            event.put("at", getAt());
            event.put("order", index);

            // When push is disabled, an empty string is written instead, so the provider is still
            // reported and a command reloaded from that JSON holds an empty token.
            if(LandeTor.IsPushNotificationEnabled()) {
                event.put("token", token);
            }
            else {
                event.put("token", "");
            }
            event.put("provider", provider);
            return event;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
     return null;
    }
}
