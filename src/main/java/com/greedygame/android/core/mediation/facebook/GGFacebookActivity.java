package com.greedygame.android.core.mediation.facebook;

import android.os.Bundle;

import com.greedygame.android.core.campaign.uii.GGBaseActivity;

/**
 * Engagement window of the fan partner: shows its loaded ad.
 */
public class GGFacebookActivity extends GGBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) showMediatedAd(mContainer);
    }
}
