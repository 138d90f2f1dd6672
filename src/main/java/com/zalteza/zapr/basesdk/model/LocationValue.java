package com.zalteza.zapr.basesdk.model;

/**
 * A location fix: coordinates and the fix time (epoch milliseconds).
 */
public class LocationValue {

    public double latitude;
    public double longitude;
    public long timestamp;
}
