/*
 * Holds one session's counters and tallies, stamped at construction with a random id and a start
 * time from ScreenDimensions.getTimestamp. Revenue, points, page count, IGA data and last activity
 * time are plain setters and increments driven by callers, while trackEvent keeps one EventRecord
 * per pair of event id and value.
 */
package com.tellalin.sdk.session;

import com.tellalin.sdk.utils.ScreenDimensions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionData implements Serializable
{
    static final long serialVersionUID = -2203306871223259269L;

    private final UUID sessionId;
    private final long startTime;
    private final List<EventRecord> events;

    private long lastTime;
    /**
     * -1 marks that no end time was set; readers then fall back to lastTime.
     */
    private long endTime;

    private int viewCount;
    private float revenue;

    private int pageProgress;
    private int pageCount;

    private String igaData;


    public SessionData()
    {
        sessionId = UUID.randomUUID();
        startTime = ScreenDimensions.getTimestamp();

        events = new ArrayList<EventRecord>();

        lastTime = startTime;
        endTime = -1;

        viewCount = 0;
        revenue = 0f;

        pageProgress = 0;
        pageCount = 0;

        igaData = "";
    }

    public UUID getSessionId()
    {
        return sessionId;
    }

    public void setRevenue(float total)
    {
        revenue = total;
    }

    public void addPoints(int points)
    {
        pageProgress+=points;
    }

    /**
     * Linear scan with no early exit: an existing record with this eventId and value gets its
     * count raised, otherwise a new record starts at 1. For example, a record (3, value 1, count
     * 2) becomes count 3, while a call with value 2 adds (3, 2, 1).
     */
    public void trackEvent(int eventId, NetworkTrackerEvents event)
    {
        EventRecord ev = null;
        for(EventRecord rec : events)
        {
            if(rec.getEventId() == eventId && rec.getValue() == event.getValue())
            {
                rec.setCount(rec.getCount()+1);
                ev = rec;
            }
        }

        if(ev == null)
            events.add(new EventRecord(eventId, event.getValue(), 1));
    }

    public void setLastTime(long time)
    {
        lastTime = time;
    }

    public void setIgaData(String data)
    {
        igaData = data;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public long getLastTime()
    {
        return lastTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public int getViewCount()
    {
        return viewCount;
    }

    public float getRevenue()
    {
        return revenue;
    }

    public int getPageProgress()
    {
        return pageProgress;
    }

    public int getPageCount()
    {
        return pageCount;
    }

    public void incrementPageCount()
    {
        pageCount++;
    }

    /**
     * Returns the live list, not a copy, so callers see and change the stored records.
     */
    public List<EventRecord> getEvents() {
        return events;
    }

    public void clearEvents()
    {
        events.clear();
    }

    public String getIgaData()
    {
        return igaData;
    }
}
