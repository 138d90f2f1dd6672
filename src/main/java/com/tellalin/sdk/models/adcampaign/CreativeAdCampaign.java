package com.tellalin.sdk.models.adcampaign;

import android.content.Context;

/**
 * A campaign shown as a web creative (interstitial, banner): the creative URL and the banner
 * refresh rate the server gives.
 */
public class CreativeAdCampaign extends DataAdCampaign {
    private static final long serialVersionUID = 1L;

    private final String creative;
    private final int refreshRate;

    public CreativeAdCampaign(int AD_FORMAT, String creative, int refreshRate) {
        super(AD_FORMAT);
        this.creative = creative;
        this.refreshRate = refreshRate;
    }

    @Override
    public String getInterstitialCreative(Context context) {
        return creative;
    }

    @Override
    public int getBannerRefreshRate() {
        return refreshRate;
    }

    /**
     * The creative is what gets cached for this campaign.
     */
    @Override
    public String getCampaignFormUrl() {
        return creative;
    }
}
