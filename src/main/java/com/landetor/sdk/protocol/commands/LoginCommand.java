/*
 * Builds the login event, which carries the device description and, when known, the referrer URL.
 * getArgs nests model, manufacture, product, brand and device under a "device" object and adds
 * "referrer" only when one was set. load reads both parts back, treating each as optional, and
 * save returns the same object as getArgs.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LoginCommand extends Command
{
    public static String ID = "login";

    String model;
    String manufacture;
    String product;
    String brand;
    String device;
    String refUrl;

    @SuppressWarnings("WeakerAccess")
    public LoginCommand(final String model, final String manufacture, final String product, final String brand, final String device)
    {
        id            = ID;
        this.model   = model;
        this.manufacture = manufacture;
        this.product   = product;
        this.brand      = brand;
        this.device     = device;
    }

    /**
     * Call this before getArgs or save, because refUrl is read only when the record is built.
     */
    public void setRefUrl(final String ref)
    {
        refUrl     = ref;
    }

    public LoginCommand(JSONObject json)
    {
        load(json);
    }

    @Override
    public void load(JSONObject json)
    {
        try
        {
            id          = json.getString("event");
            at          = json.getLong("at");
            if(json.has("order"))
                index    = json.getLong("order");
            // Without a "device" key the five device fields stay null. When the key is present,
            // every field inside it is required.
            if(json.has("device"))
            {
                JSONObject deviceJSON = json.getJSONObject("device");

                model = deviceJSON.getString("model");
                manufacture = deviceJSON.getString("manufacture");
                product = deviceJSON.getString("product");
                brand = deviceJSON.getString("brand");
                device = deviceJSON.getString("device");
            }
            // referrer is optional here, matching getArgs, which writes it only when it is
            // non-null.
            if(json.has("referrer"))
                refUrl = json.getString("referrer");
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
            {
                JSONObject deviceloginCommand = new JSONObject();

                deviceloginCommand.put("model",model);
                deviceloginCommand.put("manufacture",manufacture);
                deviceloginCommand.put("product",product);
                deviceloginCommand.put("brand",brand);
                deviceloginCommand.put("device",device);

                args.put("device", deviceloginCommand);
            }
            // An empty string is non-null, so it still counts as set and is written.
            if(refUrl != null) args.put("referrer", refUrl);
            return args;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            return null;
        }
    }
}
