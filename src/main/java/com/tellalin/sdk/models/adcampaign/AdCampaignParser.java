package com.tellalin.sdk.models.adcampaign;

import android.content.Context;

import com.tellalin.ads.AdResponse;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.exceptions.TellalinException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns an ad response into a campaign. JSON keys: "error" (text: no ad), "offerId", "offerTitle",
 * "vc", "skipOffset" (ms), "gratificationTime", "gratificationMessage", "clickUrl",
 * "placementType", "overlayUrl", "overlayRatio", "viewabilityAction", "ima", "moatPartnerId",
 * "gestureInfo", "hapticEffect", "is360", "vpaid", "interstitialBaseUrl",
 * "media" [{"url","width","height"}], "trackers" {"event":["url"]},
 * "cards" [{"cardType":"startCard|endCard","contentType":"image|html","contentUrl","creativeUrl",
 * "clickThroughUrl","text","weight","startTime","trackers"}], and for web creatives "creative"
 * (URL) with "refreshRate" (banner refresh, ms). IMA ads ("ima" true) and VPAID ads ("vpaid" media)
 * become an EmptyAdCampaign.
 */
public final class AdCampaignParser {
    private AdCampaignParser() {
    }

    public static AdCampaign parse(String response, Context context, AdNetworkInfo info, AdConfig config) throws TellalinException {
        JSONObject ad;
        try {
            ad = new JSONObject(response);
        } catch (Exception e) {
            throw new TellalinException("invalid ad response");
        }
        if (ad.has("error")) throw new TellalinException(ad.optString("error"));
        if (ad.optString("offerId").length() == 0) throw new TellalinException("no ad in response");

        int format = config.adFormat.getValue();
        AdResponse data = new AdResponse(ad);
        if (data.isIMAEnabled() || ad.optString("vpaid").length() > 0) {
            EmptyAdCampaign campaign = new EmptyAdCampaign(format);
            campaign.setAdData(data);
            campaign.setImaEnabled(data.isIMAEnabled());
            campaign.setVpaidAd(!data.isIMAEnabled());
            return campaign;
        }
        DataAdCampaign campaign = ad.has("creative")
                ? new CreativeAdCampaign(format, ad.optString("creative"), ad.optInt("refreshRate", 0))
                : new DataAdCampaign(format);
        campaign.setAdData(data);
        campaign.setMoatPartnerId(data.getMoatPartnerId());
        JSONArray cards = ad.optJSONArray("cards");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject c = cards.optJSONObject(i);
            if (c == null) continue;
            CampaignCard card = new CampaignCard();
            card.setCardTypeName(c.optString("cardType"));
            card.setContentTypeName(c.optString("contentType"));
            card.setContentUrl(c.optString("contentUrl"));
            card.setCreativeUrl(c.optString("creativeUrl"));
            card.setClickThroughUrl(c.optString("clickThroughUrl"));
            card.setTextContent(c.optString("text"));
            card.setWeight(c.optInt("weight", 100));
            card.setStartTime(c.optLong("startTime", 0));
            JSONObject t = c.optJSONObject("trackers");
            if (t != null) card.setTrackers(AdResponse.toTrackers(t));
            campaign.getCards().add(card);
        }
        return campaign;
    }
}
