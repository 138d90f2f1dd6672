package com.greedygame.android.core.mediation;

import com.greedygame.android.core.campaign.mediated.CampaignLoadListener;

/**
 * A mediator's result: the loaded ad, or why there is none.
 */
public interface MediationListener {

    void onMediationAdReady(CampaignLoadListener mediatedAd);

    void onMediationFailed(String reason);
}
