// Stand-in for com.mopub.common.privacy.ConsentStatus (mediation SDK): the user's consent to personal
// data use.
package com.mopub.common.privacy;

public enum ConsentStatus {
    EXPLICIT_YES,
    EXPLICIT_NO,
    UNKNOWN
}
