package a.a.e.f.a;

import com.tellalin.sdk.models.adcampaign.AdCampaign;

/**
 * Holds the native campaign currently being shown.
 */
public final class e {
    private static final e instance = new e();
    private AdCampaign campaign;

    public static e a() {
        return instance;
    }

    public void a(AdCampaign campaign) {
        this.campaign = campaign;
    }
}
