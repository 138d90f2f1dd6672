// Stand-in for com.google.android.gms.ads.mediation.NativeMediationAdRequest (the ad service's
// SDK): a native ad request; tells whether the app wants ads muted.
package com.google.android.gms.ads.mediation;

public interface NativeMediationAdRequest extends MediationAdRequest {

    boolean isAdMuted();
}
