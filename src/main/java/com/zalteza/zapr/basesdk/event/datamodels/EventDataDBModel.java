/*
 * Mutable holder for one row of the event table. It carries the id, the event type, the timestamp,
 * the upload status, the severity and the event serialized as JSON text. Each field has a plain
 * getter and setter with no validation, and fields stay null or 0 until they are set.
 */
package com.zalteza.zapr.basesdk.event.datamodels;

/**
 * One row of the event table.
 */
public class EventDataDBModel {

    private String id;
    private String eventType;
    private long timestamp;
    private int uploadStatus;
    private String severity;
    private String eventJSONData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getEventJSONData() {
        return eventJSONData;
    }

    public void setEventJSONData(String eventJSONData) {
        this.eventJSONData = eventJSONData;
    }
}
