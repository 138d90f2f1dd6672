package com.greedygame.android.core.mediation.mopub;

import android.os.Bundle;

import com.greedygame.android.core.campaign.uii.GGBaseActivity;

/**
 * Engagement window of the mopub partner: shows its loaded ad.
 */
public class GGMoPubActivity extends GGBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) showMediatedAd(mContainer);
    }
}
