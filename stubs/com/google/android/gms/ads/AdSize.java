// Stand-in for com.google.android.gms.ads.AdSize (AdMob SDK): a banner size in dp.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    public AdSize(int width, int height) {
    }
}
