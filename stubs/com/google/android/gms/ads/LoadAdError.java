// Stand-in for the ad service's LoadAdError: why a load failed (code and message).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
