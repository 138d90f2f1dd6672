/*
 * prepare must run before fetch: it creates the AdView, fixes the medium-rectangle size and sets
 * the placement id as the ad unit id, and fetch then sets the listener and loads. A successful
 * load passes this same AdView to onViewReady so the admob window can place it. A failure reports
 * the SDK message with an "admob: " prefix, and destroy does nothing if prepare never ran.
 */
package com.greedygame.android.core.mediation.admob;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.greedygame.android.core.mediation.MediationAd;
import com.greedygame.android.core.mediation.MediationListener;
import com.greedygame.android.core.mediation.Mediator;
import com.greedygame.android.core.mediation.PartnerInfo;

/**
 * Loads a medium-rectangle com.google.android.gms.ads banner for the partner's placement_id; with
 * ggNpa the request asks for non-personalised ads ("npa" = "1").
 */
public class AdmobMediator extends Mediator {

    private final boolean npa;
    private AdView adView;

    public AdmobMediator(Context context, PartnerInfo partner, boolean npa, MediationListener listener) {
        super(context, partner, listener);
        this.npa = npa;
    }

    @Override
    public void prepare() {
        adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(partner.getPlacementId());
    }

    @Override
    public void fetch() {
        // The listener is set before loadAd so neither callback can be missed.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onViewReady(MediationAd.AdType.ADMOB, adView);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                onFailed("admob: " + error.getMessage());
            }
        });
        AdRequest.Builder builder = new AdRequest.Builder();
        // Only with the flag is an extras bundle added for the AdMobAdapter network; without it
        // the request carries no extras.
        if (npa) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        adView.loadAd(builder.build());
    }

    @Override
    public void destroy() {
        if (adView != null) adView.destroy();
    }
}
