package com.tellalin.plugin.common;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.models.TellalinUserDetails;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns the JSON the game sends into the SDK's models. Keys are the models' property names; a
 * missing key keeps the model's default, and booleans and numbers may come as JSON values or as
 * strings ("true", "5"). Malformed JSON gives null, which the setters ignore.
 */
public final class Parsers {

    private Parsers() {
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            TellalinAds.Debugging.printStackTrace("invalid JSON: " + json, e);
            return null;
        }
    }

    /**
     * Keys: defaultSkipTime (seconds), audioEnabled, backButtonDisabled.
     */
    public static TellalinAdViewConfig getAdViewConfigFromJSONString(String json) {
        JSONObject o = parse(json);
        if (o == null) return null;
        TellalinAdViewConfig config = new TellalinAdViewConfig();
        config.setDefaultSkipTime(o.optInt("defaultSkipTime", config.getDefaultSkipTime()));
        config.setAudioEnabled(o.optBoolean("audioEnabled", config.isAudioEnabled()));
        config.setBackButtonDisabled(o.optBoolean("backButtonDisabled", config.isBackButtonDisabled()));
        return config;
    }

    /**
     * Keys: name, age, sex, emailAddress.
     */
    public static TellalinUserDetails getUserDetailsFromJSONString(String json) {
        JSONObject o = parse(json);
        if (o == null) return null;
        TellalinUserDetails details = new TellalinUserDetails();
        details.setName(o.optString("name", details.getName()));
        details.setAge(o.optString("age", details.getAge()));
        details.setSex(o.optString("sex", details.getSex()));
        details.setEmailAddress(o.optString("emailAddress", details.getEmailAddress()));
        return details;
    }

    /**
     * A flat object; every value is taken as its text, in the object's key order.
     */
    public static Map<String, String> getExtraParamsFromJSONString(String json) {
        JSONObject o = parse(json);
        if (o == null) return null;
        Map<String, String> params = new LinkedHashMap<>();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, o.optString(key));
        }
        return params;
    }

    /**
     * Keys: isGDPRApplicable, isGDPRConsentAvailable.
     */
    public static TellalinAds.ConsentInfo getConsentInfoFromJSONString(String json) {
        JSONObject o = parse(json);
        if (o == null) return null;
        TellalinAds.ConsentInfo info = new TellalinAds.ConsentInfo();
        info.setGDPRApplicable(o.optBoolean("isGDPRApplicable", info.isGDPRApplicable()));
        info.setGDPRConsentAvailable(o.optBoolean("isGDPRConsentAvailable", info.isGDPRConsentAvailable()));
        return info;
    }
}
