// Stand-in for com.mopub.common.MoPub (mediation SDK): the host's privacy manager, null until the host
// (a test, the example) sets one.
package com.mopub.common;

import com.mopub.common.privacy.PersonalInfoManager;

public final class MoPub {
    private static PersonalInfoManager personalInfoManager;

    private MoPub() {
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }

    public static void setPersonalInformationManager(PersonalInfoManager manager) {
        personalInfoManager = manager;
    }
}
