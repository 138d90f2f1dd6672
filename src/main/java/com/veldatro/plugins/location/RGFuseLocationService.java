/*
 * Wraps the Play services fused location client to keep a cached device location and pass it to
 * Unity as JSON. The shared client is created lazily by initialize, and calls are gated on the
 * fine location permission and, for live updates, on the GPS or network provider being enabled.
 * getUserLastLocation returns the cached lastKnownLocation at once, while getLastLocation and
 * requestLocationUpdate refresh it asynchronously, so the JSON can lag one call behind.
 * requestLocationUpdate does nothing while a cached fix with non-zero coordinates exists, and its
 * callback unregisters itself after the first result. askForLocationService checks device settings
 * and, when the problem is resolvable, shows the system dialog through the given Activity.
 */
package com.veldatro.plugins.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.UnityController;
import com.veldatro.plugins.utilities.Util;

public class RGFuseLocationService {

    /**
     * Created once by initialize and reused; it is set only after the permission check has passed.
     */
    private static FusedLocationProviderClient fusedLocationClient;
    /**
     * Written by the getLastLocation success listener and by the update callback. It is read by
     * getUserLastLocation and by the early-return check in requestLocationUpdate.
     */
    private static Location lastKnownLocation;

    /**
     * Time of the last re-request made from onLocationAvailability; it starts at 0, so the first
     * "available" signal always triggers a re-request.
     */
    private static long lastLocationRequestMillis;
    /**
     * Holds only the most recent callback: each requestLocationUpdate replaces it, and a result
     * removes whichever callback is stored here at that moment.
     */
    private static LocationCallback locationCallback;

    /**
     * Initialized FusedLocationProviderClient Object
     *
     * @param context Context
     */
    private static void initialize(Context context) {
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        }
    }

    /**
     * Start Location Updates
     *
     * @param context : Context
     */
    public static void startLocationUpdates(Context context) {
        //Check Location Permission
        if (isLocationPermissionGranted(context) && isLocationServiceEnabled(context)) {
            //Initialize FusedLocationClient
            initialize(context);
            // requestLocationUpdate checks permission and provider state again and may return
            // early when the cached fix is already usable.
            requestLocationUpdate(context);
        }
    }

    /**
     * Return Last Known Location of User
     *
     * @param context : Context
     * @return returned RGLocation Class Data Json
     */
    public static String getUserLastLocation(Context context) {
        // The default RGLocation is returned as JSON when permission is missing or nothing has
        // been cached yet.
        RGLocation rgLocation = new RGLocation();
        //Check Location Permission
        if (isLocationPermissionGranted(context)) {
            //Initialize FusedLocationClient
            initialize(context);

            // Asynchronous: its result reaches lastKnownLocation later, so the check below sees
            // only a fix stored by an earlier call.
            requestUserLastLocation(context);

            if (lastKnownLocation != null) {
                rgLocation = new RGLocation(lastKnownLocation);
            }
        }
        //Request Location Update To get Latest Data After Last Location
        requestLocationUpdate(context);
        return new Gson().toJson(rgLocation);
    }

    /**
     * Request User Last Location to get latest location
     *
     * @param context
     */
    public static void requestUserLastLocation(Context context) {
        //Check Location Permission
        if (isLocationPermissionGranted(context)) {
            //Initialize FusedLocationClient
            initialize(context);

            // A null or failed result leaves the previous cached fix in place.
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // We got last known location. In some rare situations this can be null.
                            if (location != null) {
                                lastKnownLocation = location;
                                printLog("requestUserLastLocation()->>LastKnownLocation: " + lastKnownLocation.toString());
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            printLog("requestUserLastLocation()->>Fail to get Location");
                        }
                    });
        }
    }

    /**
     * Prompt User to ask For Location Service
     *
     * @param context Context
     */
    public static void askForLocationService(final Context context) {
        // When a provider is already on, Unity is notified at once with an empty message and the
        // settings check is skipped.
        if (isLocationServiceEnabled(context)) {
            UnityController.sendMessageToUnity("RGLocationManager", "OnLocationServiceNativeCallback", "");
            return;
        }
        //Initialize FusedLocationClient
        initialize(context);

        //Create Location Request Object
        final LocationRequest locationRequest = getlocationRequest();
        //Create LocationSettingRequest Object Using Location Request
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        final SettingsClient client = LocationServices.getSettingsClient(context);
        // Checks the device settings against a request built with the same parameters used for
        // live updates.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                printLog("onSuccessListener, Now Requesting Location Updates");
                // Once settings are satisfied, live updates start directly; no message is sent to
                // Unity here.
                requestLocationUpdate(context);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The context must be an Activity; any other context makes the cast throw, and
                // that exception is caught below. The request code comes back to that Activity's
                // result handler. Failures that cannot be resolved are only ignored.
                if (e instanceof ResolvableApiException) {
                    try {
                        ((ResolvableApiException) e).startResolutionForResult((Activity) context, 10005);
                        return;
                    } catch (Exception sendEx) {
                        sendEx.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns true if either the GPS or the network provider is enabled. A provider whose check
     * throws counts as disabled, and a null LocationManager gives false.
     */
    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        if (locationManager != null) {

            try {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        boolean bothLocationServiceEnabled = gps_enabled || network_enabled;
        printLog("isLocationServiceEnabled(0->>Result: " + bothLocationServiceEnabled);

        return bothLocationServiceEnabled;
    }

    public static void requestLocationUpdate(Context context) {
        // A cached fix with a latitude or longitude of exactly 0 is treated as unusable, so
        // updates are still requested in that case.
        if (lastKnownLocation != null && lastKnownLocation.getLatitude() != 0 && lastKnownLocation.getLongitude() != 0) {
            printLog("requestLocationUpdate()->>Last Location is not null so not calling location update");
            return;
        }

        //Check Location Permission
        if (isLocationPermissionGranted(context) && isLocationServiceEnabled(context)) {

            //Create Location Request Object
            LocationRequest locationRequest = getlocationRequest();

            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    printLog("requestLocationUpdate()->>onLocationResult Called");

                    if (locationResult != null && locationResult.getLastLocation() != null) {
                        lastKnownLocation = locationResult.getLastLocation();
                        printLog("requestLocationUpdate()->>onLocationResult, LastKnownLocation: " + lastKnownLocation.toString());
                    } else {
                        printLog("requestLocationUpdate()->>onLocationResult, locationResult or last location is Null");
                    }

                    if (locationCallback != null) {
                        // The callback unregisters after its first result, even though the request
                        // allows two updates.
                        fusedLocationClient.removeLocationUpdates(locationCallback);
                    }
                }

                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    printLog("requestLocationUpdate()->>onLocationAvailability, Is Location Available:" + locationAvailability.isLocationAvailable());
                    if (locationAvailability.isLocationAvailable()) {
                        // Re-requests when more than 30000 ms have passed since the last
                        // re-request, or when the cached fix has a zero coordinate. Example: with
                        // lastLocationRequestMillis at 0, the first available signal always
                        // re-requests. The nested call may still return early if the cached fix is
                        // usable, but the timestamp is updated anyway.
                        if ((System.currentTimeMillis() > lastLocationRequestMillis + 30000) || (lastKnownLocation != null && (lastKnownLocation.getLatitude() == 0 || lastKnownLocation.getLongitude() == 0))) {
                            requestLocationUpdate(context);
                            lastLocationRequestMillis = System.currentTimeMillis();
                        }
                    }
                }
            };
            // A null Looper makes the client deliver callbacks on the calling thread's Looper.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    /**
     * Get location Request Object
     * Note:- Dont Call This Method
     *
     * @return LocationRequest Object
     */
    private static LocationRequest getlocationRequest() {
        // Asks for high-accuracy fixes every 1000 ms and expires after two updates; both
        // askForLocationService and requestLocationUpdate use it.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setNumUpdates(2);
        return locationRequest;
    }

    /**
     * IS Location Permission Granted
     * Note:- Dont Call This Method
     *
     * @param context Context
     * @return : true if the fine location permission is granted
     */
    private static boolean isLocationPermissionGranted(Context context) {
        // Only fine location is checked, so a grant of coarse location alone counts as not
        // granted.
        boolean hasFineLocation = Util.isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION");
        printLog("RGLocationManager()->>isLocationPermissionGranted: " + hasFineLocation);
        return hasFineLocation;
    }

    /**
     * Every message from this class goes through here, so it carries one shared prefix.
     */
    private static void printLog(String message) {
        RGPluginsLog.d("RGLocationManager()->>" + message);
    }

}
