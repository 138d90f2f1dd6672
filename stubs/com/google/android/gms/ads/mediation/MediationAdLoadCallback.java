// Stand-in for com.google.android.gms.ads.mediation.MediationAdLoadCallback (the ad service's SDK):
// how an adapter answers a load; onSuccess gives the callback the adapter reports the ad's events
// to.
package com.google.android.gms.ads.mediation;

public interface MediationAdLoadCallback<A, C> {

    C onSuccess(A ad);

    void onFailure(String error);
}
