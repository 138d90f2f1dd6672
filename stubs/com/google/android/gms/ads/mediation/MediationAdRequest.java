// Stand-in for com.google.android.gms.ads.mediation.MediationAdRequest (the ad service's SDK): what
// the host knows about an ad request it hands to an adapter.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
