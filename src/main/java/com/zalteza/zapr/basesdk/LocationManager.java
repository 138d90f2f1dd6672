/*
 * Builds a LocationValue from the fixes the platform already holds, without starting new location
 * updates. It checks that one of the two location permissions is granted, scans the last known fix
 * of each enabled provider, keeps the most recent one by timestamp and copies its latitude,
 * longitude and time.
 */
package com.zalteza.zapr.basesdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.zalteza.zapr.basesdk.model.LocationValue;

/**
 * Reads the newest last-known location of the platform location service.
 */
public class LocationManager {

    /**
     * Null without a location permission or when no provider has a fix.
     */
    public static LocationValue getLocation(Context context) {
        // Either fine or coarse permission is enough; the method returns early only when both are
        // missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location newest = null;
        try {
            android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                // getProviders(true) lists only enabled providers, so a disabled provider's old
                // fix is never considered.
                for (String provider : lm.getProviders(true)) {
                    Location location = lm.getLastKnownLocation(provider);
                    // The comparison is strict, so when two fixes have equal times the provider
                    // seen first wins.
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                }
            }
        } catch (SecurityException e) {
            // A permission revoked between the check and the read is logged and handled like
            // having no fix.
            Log.printStackTrace(e);
        }
        if (newest == null) {
            return null;
        }
        LocationValue value = new LocationValue();
        value.latitude = newest.getLatitude();
        value.longitude = newest.getLongitude();
        value.timestamp = newest.getTime();
        return value;
    }
}
