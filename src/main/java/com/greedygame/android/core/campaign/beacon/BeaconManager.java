/*
 * Holds the current campaign's beacons and ties them to the activity lifecycle. onBeacons replaces
 * the whole set with beacons parsed from a JSON array, keeps only those still active, and starts
 * them. onResumed and onPaused set the active flag and then start or pause the set, and the
 * started flag makes each change take effect once. onUnavailable cancels and drops every beacon;
 * onBeaconsEmpty does the same and also unregisters from the lifecycle host.
 */
package com.greedygame.android.core.campaign.beacon;

import android.support.annotation.VisibleForTesting;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.ActivityLifecycleHelper;
import com.greedygame.android.core.campaign.BeaconListener;
import com.greedygame.android.core.campaign.CampaignStateListener;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconManager implements CampaignStateListener, BeaconListener, ActivityLifecycleHelper.LifecycleListener {

    private Set<Beacon> beacons;

    /**
     * Whether the current set has been started; onBeacons resets it so a new set can start.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Starts true, so beacons that arrive before any lifecycle event start at once.
     */
    private AtomicBoolean active = new AtomicBoolean(true);

    private ActivityLifecycleHelper host;

    public BeaconManager(ActivityLifecycleHelper host) {
        beacons = new HashSet<>();
        this.host = host;
        // Registering here is what delivers onResumed and onPaused to this manager.
        this.host.addListener(this);
    }

    @Override
    public void onFound() {
    }

    @Override
    public void onUnavailable() {
        for (Beacon beacon : beacons) {
            beacon.cancel();
        }
        beacons.clear();
    }

    @Override
    public void onAvailable(String path) {
        // Do nothing;
    }

    @Override
    public void onError(String adLoadError) {
    }

    @Override
    public void onBeacons(JSONArray beaconArray) {
        //create beacons
        if (beaconArray != null && beaconArray.length() > 0) {
            // Old beacons are cancelled before the set is cleared so their timers stop instead of
            // running on unreferenced.
            for (Beacon beacon : beacons) {
                beacon.cancel();
            }
            beacons.clear();
            started.set(false);

            int len = beaconArray.length();

            for (int i = 0; i < len; i++) {
                JSONObject obj = beaconArray.optJSONObject(i);

                if (obj != null) {
                    Logger.d("BecMngr", obj.toString());
                    Beacon beacon = new Beacon(obj);
                    // Beacons built without URLs are already cancelled and are dropped here.
                    if (beacon.isActive()) {
                        beacons.add(beacon);
                    }
                }
            }

            Logger.d("BecMngr", "Active beacons: " + beacons.size());
            // Starts only while active; otherwise the next onResumed starts them.
            startBeacons();

        } else {
            Logger.d("BecMngr", "No Beacons available.");
        }
    }

    @VisibleForTesting(otherwise = 4)
    public synchronized void startBeacons() {
        if (active.get()) {
            // compareAndSet makes repeated resumes start each beacon only once per set.
            if (started.compareAndSet(false, true)) {
                for (Beacon beacon : beacons) {
                    beacon.start();
                    Logger.d("BecMngr", "Beacon id  " + beacon.getId() + " started.");
                }
            }
        }
    }

    @VisibleForTesting(otherwise = 4)
    public synchronized void pauseBeacons() {
        if (!active.get()) {
            // getAndSet(false) pauses only a started set and re-arms startBeacons for the next
            // resume.
            if (started.getAndSet(false)) {
                for (Beacon beacon:beacons) {
                    beacon.pause();
                    Logger.d("BecMngr", "Beacon id  " + beacon.getId() + " paused.");
                }
            }
        }
    }
    @Override
    public void onCreated() {
        // DO nothing.
    }

    @Override
    public void onStarted() {
        // DO Nothing
    }

    @Override
    public void onResumed() {
        active.set(true);
        startBeacons();
    }

    @Override
    public void onPaused() {
        active.set(false);
        pauseBeacons();
    }

    @Override
    public void onStopped() {
        // DO Nothing.
    }

    @Override
    public void onDestroyed() {
        // DO Nothing.
    }

    @Override
    public void onBeaconsEmpty() {
        // The previous campaign's beacons stop. After this, lifecycle events no longer pause or
        // resume beacons.
        onUnavailable();
        host.removeListener(this);
    }
}
