// Stand-in for the ad service's OnPaidEventListener: told of each paid event of an ad.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
