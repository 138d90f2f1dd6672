// Stand-in for the mediation host's banner size: its description (BANNER, LARGE, RECTANGLE, SMART or
// CUSTOM) and, for a custom one, its height in dp.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    private final String description;
    private final int height;

    public ISBannerSize(String description, int height) {
        this.description = description;
        this.height = height;
    }

    public String getDescription() {
        return description;
    }

    public int getHeight() {
        return height;
    }
}
