/*
 * Builds a debug or crash event record. Callers set optional string fields on the nested
 * EventBuilder and then call buildEventForDebug or buildEventForCrash, which fixes the event type
 * to "debug" or "crash". The private constructor copies the builder's current fields, gives the
 * event a random UUID and stamps it with the wall-clock time. The timestamp is the only field that
 * can change after construction, through setTimestamp.
 */
package com.zalteza.zapr.basesdk.event.datamodels;

import java.util.UUID;

/**
 * A debug or crash event, built with EventBuilder.
 */
public class Event {

    private final String eventId;
    private final String eventType;
    private final String severity;
    private final String eventMsg;
    private final String eventData;
    private final String adUnitId;
    private final String adFormat;
    private final String requestUrl;
    private final String event;
    private final String action;
    private String requestId;
    private String param1;
    private String param2;
    private long timestamp;

    /**
     * Private, so events can only come from the builder. The builder's fields are read when the
     * event is built, so setters called on the same builder afterwards do not affect events
     * already built.
     */
    private Event(EventBuilder builder, String eventType) {
        // A fresh random id is made on every build, so two events built from one builder still get
        // distinct ids.
        this.eventId = UUID.randomUUID().toString();
        this.eventType = eventType;
        this.severity = builder.severity;
        this.eventMsg = builder.eventMsg;
        this.eventData = builder.eventData;
        this.adUnitId = builder.adUnitId;
        this.adFormat = builder.adFormat;
        this.requestUrl = builder.requestUrl;
        this.event = builder.event;
        this.action = builder.action;
        // Epoch milliseconds at build time, not at the time the builder fields were set;
        // setTimestamp can replace it later.
        this.timestamp = System.currentTimeMillis();
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventType() {
        return eventType;
    }

    public String getSeverity() {
        return severity;
    }

    public String getEventMsg() {
        return eventMsg;
    }

    public String getEventData() {
        return eventData;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getEvent() {
        return event;
    }

    public String getAction() {
        return action;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return param2;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Every field starts as null, and each setter returns this so calls can be chained. A builder
     * can be reused to build several events.
     */
    public static class EventBuilder {
        private String severity;
        private String eventMsg;
        private String eventData;
        private String adUnitId;
        private String adFormat;
        private String requestUrl;
        private String event;
        private String action;

        public EventBuilder setSeverity(String severity) {
            this.severity = severity;
            return this;
        }

        public EventBuilder setEventMsg(String eventMsg) {
            this.eventMsg = eventMsg;
            return this;
        }

        public EventBuilder setEventData(String eventData) {
            this.eventData = eventData;
            return this;
        }

        public EventBuilder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public EventBuilder setAdFormat(String adFormat) {
            this.adFormat = adFormat;
            return this;
        }

        public EventBuilder setRequestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
            return this;
        }

        public EventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public EventBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        /**
         * The type string is fixed here: "debug" for this method and "crash" for
         * buildEventForCrash.
         */
        public Event buildEventForDebug() {
            return new Event(this, "debug");
        }

        public Event buildEventForCrash() {
            return new Event(this, "crash");
        }
    }
}
