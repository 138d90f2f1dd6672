package com.greedygame.android.core.campaign.uii;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.mediation.MediationAd;

/**
 * Base of the SDK's screens. A screen the system restores (saved state present) has lost the
 * campaign it was opened for and is closed.
 */
public abstract class BaseActivity extends Activity {

    protected boolean isRestarted(Bundle savedInstanceState) {
        return savedInstanceState != null;
    }

    protected void finishActivity() {
        finish();
    }

    /**
     * Puts the current partner ad's view into the container, or closes the screen when there is
     * none.
     */
    protected void showMediatedAd(ViewGroup container) {
        MediationAd ad = CampaignManager.getInstance().getCurrentMediator();
        if (ad == null || !(ad.getAd() instanceof View)) {
            finishActivity();
            return;
        }
        View view = (View) ad.getAd();
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
    }
}
