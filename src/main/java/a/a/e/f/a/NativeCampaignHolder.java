/*
 * Process-wide singleton holding one AdCampaign; each setCampaign call replaces the previous one.
 */
package a.a.e.f.a;

import com.tellalin.sdk.models.adcampaign.AdCampaign;

/**
 * Holds the native campaign currently being shown.
 */
public final class NativeCampaignHolder {
    private static final NativeCampaignHolder instance = new NativeCampaignHolder();
    private AdCampaign campaign;

    public static NativeCampaignHolder getInstance() {
        return instance;
    }

    public void setCampaign(AdCampaign campaign) {
        this.campaign = campaign;
    }
}
