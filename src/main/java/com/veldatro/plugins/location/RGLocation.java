/*
 * Copies an Android Location's latitude, longitude, accuracy and fix time into public fields. The
 * no-argument constructor leaves all four at zero.
 */
package com.veldatro.plugins.location;

import android.location.Location;

/**
 * Location sent to the game as JSON.
 */
public class RGLocation {
    public double latitude;
    public double longitude;
    public float accuracy;
    public long time;

    public RGLocation() {
    }

    public RGLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        // Location.getTime is the fix time in UTC milliseconds since the epoch.
        time = location.getTime();
    }
}
