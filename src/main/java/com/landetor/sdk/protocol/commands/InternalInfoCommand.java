/*
 * Reports an internal exception as a JSON event, together with the class and method it came from,
 * a priority, extra text and a repeat count. The exception's message and its full printed stack
 * trace are captured as strings at construction. getArgs and save write them out with the count,
 * and load reads them back. IncCount lets one command stand for the same report seen several
 * times.
 */
package com.landetor.sdk.protocol.commands;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class InternalInfoCommand extends Command
{
    final public static String ID = "internalInfo";

    String stacktrace;
    String className;
    String methodName;
    String exception;
    String priority;
    String addInfo;
    /**
     * Starts at 1 for the first occurrence. IncCount raises it, and load replaces it with the
     * stored value.
     */
    int count = 1;

    public InternalInfoCommand(String className, String methodName, Exception ex, String priority, String addInfo)
    {
        id = ID;
        this.className = className;
        this.methodName = methodName;
        // ex must be non-null.
        this.exception = ex.getMessage();
        // getMessage may return null, and then "exception" is missing from the record. load
        // accepts that because it reads the key only when present.
        this.priority = priority;
        // Printing the stack trace into a StringWriter yields the same text it would print to the
        // console, causes included.
        StringWriter errors = new StringWriter();
        ex.printStackTrace(new PrintWriter(errors));
        this.stacktrace = errors.toString();
        this.addInfo = addInfo;
    }

    public InternalInfoCommand(JSONObject json)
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
            args.put("stacktrace", stacktrace);
            args.put("className", className);
            args.put("methodName", methodName);
            args.put("exception", exception);
            args.put("priority", priority);
            args.put("addInfo", addInfo);
            args.put("count", count);
            return args;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            return null;
        }
    }

    public void IncCount()
    {
        ++count;
    }

    @Override
    public void load(JSONObject json)
    {
        try
        {
            id       = json.getString("event");
            at       = json.getLong("at");
            if(json.has("order")) index = json.getLong("order");
            stacktrace = json.getString("stacktrace");
            className = json.getString("className");
            methodName = json.getString("methodName");
            priority = json.getString("priority");
            // addInfo and exception are optional because null values leave their keys out. count
            // is required and is read last.
            if(json.has("addInfo")) addInfo = json.getString("addInfo");
            if(json.has("exception")) exception = json.getString("exception");
            count = json.getInt("count");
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
