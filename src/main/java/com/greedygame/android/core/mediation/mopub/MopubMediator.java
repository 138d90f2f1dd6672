/*
 * prepare creates the MoPubView and sets the placement id as its ad unit id, and fetch attaches
 * the banner listener and loads. A loaded banner goes to onViewReady as MOPUB; a failure reports
 * "mopub: " followed by the error code's text. destroy acts only if prepare ran.
 */
package com.greedygame.android.core.mediation.mopub;

import android.content.Context;

import com.greedygame.android.core.mediation.MediationAd;
import com.greedygame.android.core.mediation.MediationListener;
import com.greedygame.android.core.mediation.Mediator;
import com.greedygame.android.core.mediation.PartnerInfo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * Loads a com.mopub banner for the partner's placement_id.
 */
public class MopubMediator extends Mediator {

    private MoPubView adView;

    public MopubMediator(Context context, PartnerInfo partner, MediationListener listener) {
        super(context, partner, listener);
    }

    @Override
    public void prepare() {
        adView = new MoPubView(context);
        adView.setAdUnitId(partner.getPlacementId());
    }

    @Override
    public void fetch() {
        adView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                // Passes the banner from the callback, which is the view prepare created.
                onViewReady(MediationAd.AdType.MOPUB, banner);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                onFailed("mopub: " + errorCode);
            }
        });
        adView.loadAd();
    }

    @Override
    public void destroy() {
        if (adView != null) adView.destroy();
    }
}
