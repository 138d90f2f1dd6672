package com.greedygame.android.core.reporting.events;

/**
 * A value of an analytics event: a string or a number.
 */
public class ReportValue {

    private final Object value;

    private ReportValue(Object value) {
        this.value = value;
    }

    public static ReportValue of(String value) {
        return new ReportValue(value == null ? "" : value);
    }

    public static ReportValue of(long value) {
        return new ReportValue(value);
    }

    public Object get() {
        return value;
    }
}
