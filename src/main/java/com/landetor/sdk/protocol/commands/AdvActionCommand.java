/*
 * Records an action on an ad campaign as a JSON event, using CLICKED, LOADED or SHOWED as the
 * action text. getArgs builds the record with event, at, order, adAction and camp. save returns
 * that same object, and load reads the keys back.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONObject;

public class AdvActionCommand extends Command
{
    public static String ID = "adAction";

    /**
     * The constructor accepts any string for adAction. These constants are the values this class
     * itself provides.
     */
    public static final String CLICKED = "clicked";
    public static final String LOADED = "loaded";
    public static final String SHOWED = "showed";

    private String camp;
    private String adAction;

    public AdvActionCommand(String camp, String adAction)
    {
        id = ID;
        this.camp = camp;
        this.adAction = adAction;
    }

    @SuppressWarnings("unused")
    public AdvActionCommand(JSONObject json)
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
            if(json.has("order"))
                index = json.getLong("order");
            // Both keys are required. If one is missing, it throws, the stack trace is printed,
            // and any fields set before it keep their loaded values.
            adAction = json.getString("adAction");
            camp = json.getString("camp");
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
            args.put("adAction", adAction);
            args.put("camp", camp);

            return args;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            return null;
        }
    }
}
