// Stand-in for com.mopub.common.privacy.PersonalInfoManager (mediation SDK): whether GDPR applies to
// the user and the user's consent, as the host knows them.
package com.mopub.common.privacy;

public class PersonalInfoManager {
    private final Boolean gdprApplies;
    private final ConsentStatus consentStatus;

    public PersonalInfoManager(Boolean gdprApplies, ConsentStatus consentStatus) {
        this.gdprApplies = gdprApplies;
        this.consentStatus = consentStatus;
    }

    public Boolean gdprApplies() {
        return gdprApplies;
    }

    public ConsentStatus getPersonalInfoConsentStatus() {
        return consentStatus;
    }
}
