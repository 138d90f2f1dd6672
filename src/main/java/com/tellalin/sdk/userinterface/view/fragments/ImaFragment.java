/*
 * Builds an IMA ad screen. The campaign's stored response is parsed as JSON into an AdResponse,
 * and the URL of its first media asset is read. That URL becomes the source of an autoplaying,
 * full-size video element on a black page, which webScreen shows with the generic Tellalin ad
 * type.
 */
package com.tellalin.sdk.userinterface.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalin.ads.AdResponse;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.userinterface.callback.types.AdType;
import com.tellalin.sdk.userinterface.view.fragment.AdFragment;

import org.json.JSONObject;

import java.util.List;

/**
 * An IMA ad: the first media file of the ad response kept on the campaign, played in a web view.
 */
public class ImaFragment extends AdFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays empty when parsing fails or no asset exists, so the page still loads with an empty
        // video source instead of the screen failing.
        String media = "";
        try {
            List<?> assets = new AdResponse(new JSONObject(campaign().getResponse())).getMediaAssets();
            if (!assets.isEmpty()) media = ((AdResponse.MediaAsset) assets.get(0)).getUrl();
        } catch (Exception e) {
            Logger.printStackTrace("no IMA media in the ad response", e);
        }
        return webScreen("<html><body style=\"margin:0;background:#000\"><video src=\"" + media
                + "\" autoplay playsinline style=\"width:100%;height:100%\"></video></body></html>", AdType.AD_TYPE_TELLALIN);
    }
}
