/*
 * Request query strings are built here from the AdManager singleton, the stored ad id and the
 * screen size. buildAdUrl extends a network's URL: it first calls buildAdNetworksParams for the
 * shared app and consent block, then appends the ad config and user fields. buildParams instead
 * fills placeholders in a template. Every value goes through encode, so a null value becomes an
 * empty parameter rather than the text "null".
 */
package com.tellalin.sdk.utils;

import android.content.Context;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.models.TellalinUserDetails;

import java.net.URLEncoder;

/**
 * Builds the SDK's request URLs and parameters.
 */
public final class UrlEncoder {
    private UrlEncoder() {
    }

    /**
     * The server base address: system property tellalin.baseUrl, else the shipped address.
     */
    public static String getBaseUrl() {
        return System.getProperty("tellalin.baseUrl", "https://ads.example/api/");
    }

    public static String encode(String value) {
        try {
            // Both null input and an encoding failure give the empty string, so callers never
            // receive null. UTF-8 form encoding turns a space into + and reserved characters into
            // %XX.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String buildAdNetworksParams(Context context, String appId, String appKey) {
        AdManager m = AdManager.getInstance();
        TellalinAds.ConsentInfo consent = m.getDataAccessConsent();
        StringBuilder sb = new StringBuilder();
        sb.append("appId=").append(encode(appId));
        sb.append("&securityKey=").append(encode(appKey));
        sb.append("&sdkVersion=").append(encode(TellalinAds.getSDKVersion()));
        sb.append("&packageName=").append(encode(context.getPackageName()));
        sb.append("&thirdPartyUserId=").append(encode(m.getThirdPartyUserId()));
        // Both consent flags are sent as 1 or 0, never as true or false.
        sb.append("&gdpr=").append(consent.isGDPRApplicable() ? 1 : 0);
        sb.append("&consent=").append(consent.isGDPRConsentAvailable() ? 1 : 0);
        // The advertising id is added only when the consent info says GDPR does not restrict data
        // access.
        if (!consent.isGDPRRestricted()) sb.append("&adId=").append(encode(TellalinStorage.getStore(context).getAdId()));
        return sb.toString();
    }

    /**
     * The network's request URL with the app, screen and user parameters appended.
     */
    public static String buildAdUrl(Context context, String requestUrl, AdConfig config) {
        AdManager m = AdManager.getInstance();
        StringBuilder sb = new StringBuilder(requestUrl);
        // The separator depends on the URL. "…/ad" gets "?". "…/ad?x=1" gets "&". "…/ad?" and
        // "…/ad?x=1&" get nothing, so the URL never ends up with "?&" or "&&".
        sb.append(requestUrl.contains("?") ? (requestUrl.endsWith("?") || requestUrl.endsWith("&") ? "" : "&") : "?");
        sb.append(buildAdNetworksParams(context, m.getApplicationId(), m.getSecurityKey()));
        sb.append("&screen=").append(encode(config.screenName));
        sb.append("&format=").append(config.adFormat.getValue());
        sb.append("&rewarded=").append(config.isRewarded ? 1 : 0);
        sb.append("&screenSize=").append(encode(ScreenDimensions.getScreenWxH()));
        // Name, age, sex and email are sent only when data access is unrestricted and user details
        // have been set; otherwise the whole block is skipped.
        if (!m.getDataAccessConsent().isGDPRRestricted()) {
            TellalinUserDetails u = m.getUserDetails();
            if (u != null) {
                sb.append("&name=").append(encode(u.getName()));
                sb.append("&age=").append(encode(u.getAge()));
                sb.append("&sex=").append(encode(u.getSex()));
                sb.append("&email=").append(encode(u.getEmailAddress()));
            }
        }
        // The extra callback parameters are appended as they are, without encoding, so they must
        // already be in query form, such as "a=1&b=2".
        if (StringUtils2.isNotEmpty(m.getCallbackExtraParams())) sb.append("&").append(m.getCallbackExtraParams());
        return sb.toString();
    }

    /**
     * Fills a parameter template from the config: {appId}, {securityKey}, {packageName},
     * {sdkVersion} and {adId} are replaced by their encoded values.
     */
    public static String buildParams(Context context, String template) {
        AdManager m = AdManager.getInstance();
        // String.replace substitutes every occurrence of each placeholder. A placeholder missing
        // from the template changes nothing, and any other braces in the template are left
        // unchanged.
        return template.replace("{appId}", encode(m.getApplicationId()))
                .replace("{securityKey}", encode(m.getSecurityKey()))
                .replace("{packageName}", encode(context.getPackageName()))
                .replace("{sdkVersion}", encode(TellalinAds.getSDKVersion()))
                .replace("{adId}", encode(TellalinStorage.getStore(context).getAdId()));
    }
}
