// Stand-in for the ad service's InterstitialAd: load follows StandInAdUnits' rule for the unit
// id; show plays the ad to its end (see FullScreenAd).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAdUnits;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd(String adUnitId, ResponseInfo info) {
        super(adUnitId, info);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        StandInAdUnits.load(adUnitId, info -> new InterstitialAd(adUnitId, info), callback);
    }

    public void show(Activity activity) {
        show(activity, null);
    }
}
