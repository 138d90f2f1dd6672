/*
 * Turns the raw body of an ad HTTP response into a BannerAdResponse. The text is parsed once as a
 * JSON object, and each field is read with a fallback, so absent keys do not cause a failure. The
 * two tracker arrays are reduced by the urls helper to lists of non-empty strings. Only text that
 * is not a JSON object fails; it is logged and yields null, just like a missing body.
 */
package com.zalteza.zapr.bannersdk.net;

import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.net.GenericHttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses {"errorCode"?, "errorDesc"?, "adm", "impressionTrackers":[url], "clickTrackers":[url]}.
 */
public class BannerAdResponseParser {

    private static final String TAG = BannerAdResponseParser.class.getSimpleName();

    /**
     * @return the parsed response, or null when the body is missing or not a JSON object
     */
    public static BannerAdResponse parserBannerAdResponse(GenericHttpResponse httpResponse) {
        if (httpResponse == null || httpResponse.responseData == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(httpResponse.responseData);
            BannerAdResponse response = new BannerAdResponse();
            // An absent key keeps -1, which BannerAdResponse treats as no error.
            response.errorCode = json.optInt("errorCode", -1);
            // The null fallback leaves absent text fields null rather than empty, so callers must
            // check for null.
            response.errorDesc = json.optString("errorDesc", null);
            response.adm = json.optString("adm", null);
            response.impressionTrackers = urls(json.optJSONArray("impressionTrackers"));
            response.clickTrackers = urls(json.optJSONArray("clickTrackers"));
            return response;
        } catch (JSONException e) {
            Log.e(TAG, "Invalid ad response: " + e.getMessage());
            return null;
        }
    }

    /**
     * Always returns a list, never null, so callers can iterate the trackers without a check.
     */
    private static List<String> urls(JSONArray array) {
        List<String> urls = new ArrayList<>();
        // A null array, meaning the key is absent or its value is not an array, ends the loop at
        // once and gives an empty list; empty entries are dropped, so ["a", ""] gives ["a"].
        for (int i = 0; array != null && i < array.length(); i++) {
            String url = array.optString(i, null);
            if (url != null && !url.isEmpty()) {
                urls.add(url);
            }
        }
        return urls;
    }
}
