// Stand-in for com.facebook.ads.AdSize (the ad service's SDK): a banner size in dp.
package com.facebook.ads;

public class AdSize {

    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(-1, 250);

    public AdSize(int width, int height) {
    }
}
