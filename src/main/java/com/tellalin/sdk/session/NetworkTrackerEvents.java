package com.tellalin.sdk.session;

/**
 * Mediation events counted per network in a session.
 */
public enum NetworkTrackerEvents {
    MEDIATION_NETWORK_DEFAULTED(1),
    MEDIATION_NETWORK_CACHE_SUCCESS(2),
    MEDIATION_NETWORK_DISPLAYED(3);

    private final int value;

    NetworkTrackerEvents(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
