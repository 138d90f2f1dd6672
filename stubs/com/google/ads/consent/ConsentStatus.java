// Stand-in for com.google.ads.consent.ConsentStatus (the ad service's consent library): what the
// user agreed to.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
