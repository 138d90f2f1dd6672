package com.greedygame.android.core.mediation;

import android.content.Context;

/**
 * Loads a campaign's ad from one partner: prepare, then fetch; the listener hears ready or
 * failed. getAd is null until ready.
 */
public abstract class Mediator {

    protected final Context context;
    protected final PartnerInfo partner;
    private final MediationListener listener;
    private MediationAd ad;

    protected Mediator(Context context, PartnerInfo partner, MediationListener listener) {
        this.context = context;
        this.partner = partner;
        this.listener = listener;
    }

    public abstract void prepare();

    public abstract void fetch();

    public abstract void destroy();

    public MediationAd getAd() {
        return ad;
    }

    protected void onReady(MediationAd ad) {
        this.ad = ad;
        listener.onMediationAdReady(ad);
    }

    protected void onFailed(String reason) {
        listener.onMediationFailed(reason);
    }

    /**
     * The ad of an sdk partner: its view, with the partner's template texts.
     */
    protected void onViewReady(MediationAd.AdType type, Object view) {
        onReady(new MediationAd(type, view, partner.get("title"), null, partner.get("cta"), null, null));
    }
}
