/*
 * Describes the device by model, manufacturer, product, brand and device name as a JSON event.
 * getArgs builds a flat record with event, at and order plus these five keys, save returns it, and
 * load reads the same keys back. The only constructor takes the five strings, so loading means
 * building an instance first and then calling load.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONObject;

/**
 * Device description event.
 */
public class Device extends Command
{
    final public static String ID = "device";

    String model;
    String manufacture;
    String product;
    String brand;
    String device;

    public Device(final String model, final String manufacture, final String product, final String brand, final String device)
    {
        id               = ID;
        this.model       = model;
        this.manufacture = manufacture;
        this.product     = product;
        this.brand       = brand;
        this.device      = device;
    }

    @Override
    public JSONObject getArgs()
    {
        try
        {
            // org.json removes a key that is put with null, so any of the five values left null is
            // missing from the record.
            JSONObject args = new JSONObject();
            args.put("event", getID());
            args.put("at", getAt());
            args.put("order", index);
            args.put("model", model);
            args.put("manufacture", manufacture);
            args.put("product", product);
            args.put("brand", brand);
            args.put("device", device);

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
            id     = json.getString("event");
            at     = json.getLong("at");
            if(json.has("order"))
                index = json.getLong("order");
            // All five keys are required with getString. A record missing one stops loading at
            // that key and keeps the values read before it.
            model       = json.getString("model");
            manufacture = json.getString("manufacture");
            product     = json.getString("product");
            brand       = json.getString("brand");
            device      = json.getString("device");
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
