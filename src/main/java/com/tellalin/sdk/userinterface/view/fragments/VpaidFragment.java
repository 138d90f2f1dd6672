/*
 * Puts the campaign's VPAID media in a web view with the generic Tellalin type; back closes the ad
 * at once, with no skip offset.
 */
package com.tellalin.sdk.userinterface.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalin.sdk.userinterface.callback.types.AdType;
import com.tellalin.sdk.userinterface.view.fragment.AdFragment;

/**
 * A VPAID creative in a web view.
 */
public class VpaidFragment extends AdFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return webScreen(campaign().getVPAIDMedia(getActivity()), AdType.AD_TYPE_TELLALIN);
    }

    public void onBackPressed() {
        close(AdType.AD_TYPE_TELLALIN);
    }
}
