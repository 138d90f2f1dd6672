// Stand-in for com.google.android.gms.ads.mediation.MediationExtrasReceiver (the ad service's SDK): marks an
// adapter that takes network extras.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
