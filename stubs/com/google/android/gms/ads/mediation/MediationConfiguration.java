// Stand-in for com.google.android.gms.ads.mediation.MediationConfiguration (the ad service's SDK):
// one configured use of an adapter, passed to initialize.
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
}
