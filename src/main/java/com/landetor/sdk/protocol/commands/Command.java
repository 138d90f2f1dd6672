/*
 * Base for every event. Subclasses set id and their own fields, turn themselves into JSON with
 * getArgs or save, and read JSON back with load. Each command starts Idle, with its creation time
 * in at and index 0.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public abstract class Command
{
    public enum State
    {
        Idle,
        WaitingResponse,
        Completed
    }

    String  id;
    JSONObject args;
    State   state;
    long    at;
    long    index;
    Command listener;

    public Command()
    {
        this.state = State.Idle;
        this.at = 0;
        this.index = 0;
        // The timestamp is taken at construction. A command rebuilt from JSON keeps it only until
        // load replaces it with the stored "at".
        this.at = System.currentTimeMillis();
    }

    public void SetIndex(long i) { index = i; }
    abstract public JSONObject save();
    abstract public void load(JSONObject object);
    abstract public JSONObject getArgs();

    public String getID()
    {
        return id;
    }
    public long   getAt()
    {
        return at;
    }

    public boolean isIdle()
    {
        return state == State.Idle;
    }

    public void setState(final State state)
    {
        this.state = state;
    }

    public State getState()
    {
        return state;
    }

    public boolean canSend() { return true; }
}
