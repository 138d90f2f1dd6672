/*
 * Holds one key/value pair of an event. EventTracker writes each pair into the params object as
 * key mapped to value.get().
 */
package com.greedygame.android.core.reporting.events;

/**
 * A named value of an analytics event.
 */
public class ReportParam {

    private final String key;
    private final ReportValue value;

    public ReportParam(String key, ReportValue value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public ReportValue getValue() {
        return value;
    }
}
