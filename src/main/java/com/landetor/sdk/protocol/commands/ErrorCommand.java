/*
 * Carries an error message and its stack trace text as a JSON event. getArgs and save build the
 * record with event, at, order, message and stacktrace. load, or the JSON constructor, reads it
 * back.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONObject;

public class ErrorCommand extends Command
{
    final public static String ID = "error";

    String message;
    String stacktrace;

    /**
     * Both arguments are kept as given. org.json leaves a null one out of the record.
     */
    public ErrorCommand(final String message, final String stacktrace)
    {
        id         = ID;
        this.message = message;
        this.stacktrace   = stacktrace;
    }

    public ErrorCommand(JSONObject json)
    {
        load(json);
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
            args.put("message", message);
            args.put("stacktrace", stacktrace);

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
            message = json.getString("message");
            // stacktrace is read last, so a record without it still has its message loaded when
            // the exception is printed.
            stacktrace = json.getString("stacktrace");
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
