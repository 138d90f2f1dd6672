// Stand-in for com.google.android.gms.ads.mediation.MediationExtrasReceiver (AdMob SDK): marks an
// adapter that takes network extras.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
