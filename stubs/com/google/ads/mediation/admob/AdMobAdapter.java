// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (the ad service's SDK): the key of the
// ad service's own network extras (e.g. "npa").
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public final class AdMobAdapter implements MediationExtrasReceiver {
}
