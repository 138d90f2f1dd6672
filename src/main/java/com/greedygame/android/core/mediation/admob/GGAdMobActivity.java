package com.greedygame.android.core.mediation.admob;

import android.os.Bundle;

import com.greedygame.android.core.campaign.uii.GGBaseActivity;

/**
 * Engagement window of the admob partner: shows its loaded ad.
 */
public class GGAdMobActivity extends GGBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) showMediatedAd(mContainer);
    }
}
