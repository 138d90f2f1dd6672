// Stand-in for the ad service's AdRequest (built with AdRequest.Builder; carries nothing here).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
