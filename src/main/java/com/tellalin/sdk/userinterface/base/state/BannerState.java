package com.tellalin.sdk.userinterface.base.state;

/**
 * MRAID states of a banner.
 */
public enum BannerState {
    LOADING,
    DEFAULT,
    EXPANDED,
    RESIZED,
    HIDDEN
}
