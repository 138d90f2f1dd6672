// Stand-in for com.google.android.gms.ads.AdSize (the ad service's SDK): a banner size in dp.
package com.google.android.gms.ads;

public final class AdSize {

    /** Width that fills the container. */
    public static final int FULL_WIDTH = -1;
    /** Height that the ad picks. */
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
