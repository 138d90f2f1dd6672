package com.tellalin.sdk.userinterface.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalin.sdk.userinterface.callback.types.AdType;
import com.tellalin.sdk.userinterface.view.fragment.AdFragment;

/**
 * An IMA ad: the campaign's video click page in a web view.
 */
public class ImaFragment extends AdFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return webScreen(campaign().getVideoClickUrl(), AdType.AD_TYPE_TELLALIN);
    }
}
