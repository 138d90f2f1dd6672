// Stand-in for com.google.android.gms.ads.LoadAdError (the ad service's SDK): why an ad did not load.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
