package com.tellalin.sdk.enums;

/**
 * NONE = full-screen ad, IN_FEED = ad shown inside a publisher container.
 */
public enum AdVideoType {
    NONE,
    IN_FEED
}
