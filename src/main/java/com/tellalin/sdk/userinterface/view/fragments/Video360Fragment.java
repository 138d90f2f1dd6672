package com.tellalin.sdk.userinterface.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalin.sdk.userinterface.callback.types.AdType;
import com.tellalin.sdk.userinterface.view.fragment.AdFragment;

/**
 * A 360 video: the campaign's video file in a web page player.
 */
public class Video360Fragment extends AdFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String url;
        try {
            url = campaign().getVideoUrl(getActivity(), campaign().getOfferId(), networkInfo() == null ? "" : networkInfo().getName());
        } catch (Exception e) {
            url = "";
        }
        return webScreen("<video src='" + url + "' autoplay controls style='width:100%;height:100%'></video>", AdType.AD_TYPE_TELLALIN);
    }
}
