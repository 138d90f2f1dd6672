/*
 * Callback that receives a campaign's beacon array, or is told none exist.
 */
package com.greedygame.android.core.campaign;

import org.json.JSONArray;

public interface BeaconListener {

    void onBeaconsEmpty();

    void onBeacons(final JSONArray beacons);
}
