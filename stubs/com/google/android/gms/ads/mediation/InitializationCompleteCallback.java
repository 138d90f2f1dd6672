// Stand-in for com.google.android.gms.ads.mediation.InitializationCompleteCallback (the ad
// service's SDK): how an adapter tells the host its initialization ended.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {

    void onInitializationSucceeded();

    void onInitializationFailed(String error);
}
