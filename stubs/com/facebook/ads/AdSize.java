// Stand-in for com.facebook.ads.AdSize (the ad service's SDK): a banner size.
package com.facebook.ads;

public class AdSize {

    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();

    private AdSize() {
    }
}
