package com.tellalin.sdk.userinterface.callback.types;

/**
 * Which screen of a full-screen ad reports an event.
 */
public enum AdType {
    AD_TYPE_START_CARD,
    AD_TYPE_TELLALIN,
    AD_TYPE_END_CARD
}
