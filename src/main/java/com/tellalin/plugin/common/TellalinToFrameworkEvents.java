/*
 * String constants naming the events this plugin sends to the framework layer, grouped by ad kind.
 * Each value is the exact event name passed to TellalinNativeExtension.notifyFramework, so editing
 * a value changes what the receiving side sees.
 */
package com.tellalin.plugin.common;

class TellalinToFrameworkEvents {
    // Interstitial
    static final String EVENT_INTERSTITIAL_CACHING_COMPLETED = "InterstitialCachingCompleted";
    static final String EVENT_INTERSTITIAL_CACHING_FAILED = "InterstitialCachingFailed";
    static final String EVENT_INTERSTITIAL_FAILED_TO_SHOW = "InterstitialFailedToShow";
    static final String EVENT_INTERSTITIAL_DISPLAYED = "InterstitialDisplayed";
    static final String EVENT_INTERSTITIAL_CLOSED = "InterstitialClosed";
    static final String EVENT_INTERSTITIAL_COMPLETED = "InterstitialCompleted";
    static final String EVENT_INTERSTITIAL_GRATIFIED = "InterstitialGratified";
    static final String EVENT_INTERSTITIAL_SKIPPED = "InterstitialSkipped";

    // Video
    static final String EVENT_VIDEO_AD_CACHING_COMPLETED = "VideoAdCachingCompleted";
    static final String EVENT_VIDEO_AD_CACHING_FAILED = "VideoAdCachingFailed";
    static final String EVENT_VIDEO_AD_FAILED_TO_SHOW = "VideoAdFailedToShow";
    static final String EVENT_VIDEO_AD_DISPLAYED = "VideoAdDisplayed";
    static final String EVENT_VIDEO_AD_CLOSED = "VideoAdClosed";
    static final String EVENT_VIDEO_AD_COMPLETED = "VideoAdCompleted";
    static final String EVENT_VIDEO_AD_GRATIFIED = "VideoAdGratified";
    static final String EVENT_VIDEO_AD_SKIPPED = "VideoAdSkipped";

    // IGA
    static final String IGA_ASSETS_READY = "IGAAssetsReady";
    static final String IGA_ASSETS_FAILED = "IGAAssetsFailed";

    // Banner
    static final String BANNER_LOADED = "BannerLoaded";
    /**
     * Both banner names are sent by TellalinBannerAdapter's delegate, which chooses between them
     * by the success flag of the display result.
     */
    static final String BANNER_LOAD_FAILED = "BannerLoadFailed";

}
