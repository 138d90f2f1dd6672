/*
 * Follows the same two steps as the other sdk mediators: prepare builds the AdView with the
 * placement id and a 250dp-high rectangle, and fetch attaches the listener and starts loading.
 * Success passes the view to onViewReady as FACEBOOK; errors become "fan: " followed by the SDK's
 * message. destroy releases the view only if prepare created one.
 */
package com.greedygame.android.core.mediation.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.greedygame.android.core.mediation.MediationAd;
import com.greedygame.android.core.mediation.MediationListener;
import com.greedygame.android.core.mediation.Mediator;
import com.greedygame.android.core.mediation.PartnerInfo;

/**
 * Loads a com.facebook.ads 250dp rectangle for the partner's placement_id.
 */
public class FacebookMediator extends Mediator {

    private AdView adView;

    public FacebookMediator(Context context, PartnerInfo partner, MediationListener listener) {
        super(context, partner, listener);
    }

    @Override
    public void prepare() {
        adView = new AdView(context, partner.getPlacementId(), AdSize.RECTANGLE_HEIGHT_250);
    }

    @Override
    public void fetch() {
        // Set before loadAd so both callbacks reach this mediator.
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                onFailed("fan: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                onViewReady(MediationAd.AdType.FACEBOOK, adView);
            }
        });
        adView.loadAd();
    }

    @Override
    public void destroy() {
        if (adView != null) adView.destroy();
    }
}
