/*
 * Holds a serializable tally of how often one event value occurred for one event id; SessionData
 * matches records by id and value and raises the count through setCount.
 */
package com.tellalin.sdk.session;

import java.io.Serializable;

public class EventRecord implements Serializable
{
    private static final long serialVersionUID = 4752855824622377182l;

    private int eventId;
    private int value;
    private int count;

    public EventRecord(int id, int eventValue, int eventCount)
    {
        eventId = id;
        value = eventValue;
        count = eventCount;
    }

    public int getEventId()
    {
        return eventId;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public int getValue()
    {
        return value;
    }

    public int getCount()
    {
        return count;
    }


}
