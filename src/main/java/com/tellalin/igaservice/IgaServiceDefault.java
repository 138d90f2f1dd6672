/*
 * Builds the in-game asset URL from the SDK base URL. The screen name and AdManager's application
 * id are each URL-encoded before being appended as query parameters.
 */
package com.tellalin.igaservice;

import android.content.Context;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.utils.UrlEncoder;

/**
 * The SDK's own server: {base}iga/assets?screen=..&appId=..
 */
public class IgaServiceDefault implements IGAServiceProvider {
    @Override
    public String getAssetsUrl(Context context, String screenName) {
        return UrlEncoder.getBaseUrl() + "iga/assets?screen=" + UrlEncoder.encode(screenName)
                + "&appId=" + UrlEncoder.encode(AdManager.getInstance().getApplicationId());
    }
}
