package com.tellalin.wrapper.thirdparty.AdMob;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdManager;

import org.json.JSONObject;

/**
 * Shared static state for the AdMob custom events: the parsed app id and key, the GDPR flag from
 * the last request, and whether the Tellalin SDK is still treated as initializing.
 */
public class AdMobWrapper {

    public static final String TAG = "AdMobWrapper";
    public static String appId = "";
    public static String secKey = "";
    public static boolean isGDPRApplicable = false;
    /**
     * Starts true, so the first ad result after process start is turned into a no-fill; it is
     * cleared only once isSDKInitialized() reports true at a result callback.
     */
    public static boolean isSDKInitializing = true;

    /**
     * Returns true only when the consent classes are present, the context is an Activity, and the
     * server JSON yields non-empty APPID, SECKEY and SCREEN. On success it also pushes the config
     * and third-party user id into TellalinAds.
     */
    public static boolean checkParameters(Context context, String string) {
        if (!isConsentSDKAvailable()) {
            Log.e(TAG, "AdMob consent sdk not available.");
            return false;
        } else if (!(context instanceof Activity)) {
            Log.e(TAG, " Invalid Activity context, Abort request");
            return false;
        } else {
            String screenId = "";
            try {
                if (!TextUtils.isEmpty(string)) {
                    JSONObject jsonObject = new JSONObject(string);
                    screenId = jsonObject.optString("SCREEN", "").trim();
                    appId = jsonObject.optString("APPID", "").trim();
                    secKey = jsonObject.optString("SECKEY", "").trim();
                    // Falls back to "12345" when TPID is absent.
                    String tpId = jsonObject.optString("TPID", "12345").trim();
                    TellalinAds.setTellalinConfig(appId, secKey, (Activity) context);
                    TellalinAds.setThirdPartyUserId(tpId);
                }
            } catch (Throwable throwable) {
                Log.e(TAG, " Failed to parse server parameters");
            }

            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secKey) || TextUtils.isEmpty(screenId)) {
                Log.e(TAG, " Invalid Tellalin app details. Abort request");
                return false;
            }

            return true;
        }
    }

    /**
     * Probes by class name so a missing consent library gives false instead of a
     * NoClassDefFoundError at the consent calls.
     */
    public static synchronized boolean isConsentSDKAvailable() {
        boolean isAvailable = false;
        try {
            Class.forName("com.google.ads.consent.ConsentInformation");
            isAvailable = true;

        } catch (Throwable e) {
            Log.e(TAG, "AdMob Consent SDK not found");
        }

        return isAvailable;
    }

    public static boolean isSDKInitialized() {
        // The Tellalin SDK counts as initialized once it holds its ad networks
        return AdManager.getInstance().getAdNetworks() != null &&
                !AdManager.getInstance().getAdNetworks().isEmpty();

    }

    /**
     * Forwards consent to Tellalin only when the last parsed request set GDPR to true. An unknown
     * consent status sends nothing, but a missing consent SDK is reported as applicable without
     * consent.
     */
    public static void setGDPR(Context context) {

        Log.d(TAG, "GDPR Check " + isGDPRApplicable);
        if (!isGDPRApplicable)
            return;
        TellalinAds.ConsentInfo consentInfo;
        if (isConsentSDKAvailable()) {

            ConsentStatus consentStatus = ConsentInformation.getInstance(context).getConsentStatus();

            if (ConsentStatus.NON_PERSONALIZED == consentStatus) {

                consentInfo = new TellalinAds.ConsentInfo();
                consentInfo.setGDPRApplicable(true);
                consentInfo.setGDPRConsentAvailable(false);
            } else if (ConsentStatus.PERSONALIZED == consentStatus) {
                consentInfo = new TellalinAds.ConsentInfo();
                consentInfo.setGDPRApplicable(true);
                consentInfo.setGDPRConsentAvailable(true);
            } else {
                return;
            }
        } else {
            consentInfo = new TellalinAds.ConsentInfo();
            consentInfo.setGDPRApplicable(true);
            consentInfo.setGDPRConsentAvailable(false);
        }
        TellalinAds.setDataAccessConsent(consentInfo);
    }


}
