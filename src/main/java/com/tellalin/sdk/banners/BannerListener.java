package com.tellalin.sdk.banners;

/**
 * Callbacks from banner controllers to their unit. Expand or resize calls come in true/false
 * pairs.
 */
interface BannerListener {
    void bannerExpandedOrResized(boolean isExpandedOrResized);

    void bannerLoadFailed(String errMessage);

    void bannerLoaded();

    void bannerUnLoaded();

    void bannerClicked();

    /**
     * The MRAID state the creative moved to: expanded, resized or default (closed).
     */
    void bannerStateChanged(String state);
}
