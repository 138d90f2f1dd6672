/*
 * Shared helpers for the three MoPub adapters: a server-extras check for the app ID and key, and a
 * two-step GDPR flow. initGDPR reads the TELLALIN_GDPR_APPLICABLE extra into the static
 * isGDPRApplicable flag. setGDPR must run after it, because it forwards MoPub's consent state to
 * TellalinAds only while that flag is set. The flag is process-wide and keeps its last value when
 * a later request lacks the extra.
 */
package com.mopub.mobileads;

import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;
import com.tellalin.TellalinAds;

import java.util.Map;

public class MoPubWrapper {

    public static final String TAG = "MoPubWrapper";
    public final static String version="8.0";
    /**
     * Only initGDPR changes this. An absent or empty extra leaves the previous value, so the flag
     * is false only until some request sets it.
     */
    public static boolean isGDPRApplicable = false;

    public synchronized static boolean isTellalinSDKAvailable() {
        return true;
    }

    public synchronized static boolean isTellalinSDKVersionCompatible(){
        return true;
    }

    /**
     * Checks only that the keys are present. A key mapped to an empty string passes, so callers
     * still test the values with TextUtils.isEmpty.
     */
    public static boolean extrasAreValid(Map<String,String> serverExtras){
       return(serverExtras.containsKey("TELLALIN_APP_ID") && serverExtras.containsKey("TELLALIN_SEC_KEY"));
    }


    public static void initGDPR(Map<String,String> serverExtras){
        if(serverExtras.containsKey("TELLALIN_GDPR_APPLICABLE")){
            String gdprApplicable = serverExtras.get("TELLALIN_GDPR_APPLICABLE");
            Log.d(TAG, "GDPR Check "+gdprApplicable);
            if(!TextUtils.isEmpty(gdprApplicable)){
                // Any value other than "true" (ignoring case and surrounding spaces), for example
                // "yes", sets the flag to false.
                isGDPRApplicable = gdprApplicable.trim().equalsIgnoreCase("true");
            }

        }
    }

    public static void setGDPR(){
        if(isGDPRApplicable&&MoPub.getPersonalInformationManager()!=null){
            TellalinAds.ConsentInfo consentInfo = new TellalinAds.ConsentInfo();

            // gdprApplies returns a nullable Boolean, and null is treated as not applicable on the
            // next line.
            Boolean isGDPR = MoPub.getPersonalInformationManager().gdprApplies();
            consentInfo.setGDPRApplicable(isGDPR!=null?isGDPR.booleanValue():false);

            // Consent counts as available only for EXPLICIT_YES; every other status maps to false.
            consentInfo.setGDPRConsentAvailable(MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus().equals(ConsentStatus.EXPLICIT_YES));
            TellalinAds.setDataAccessConsent(consentInfo);
        }
    }
}
