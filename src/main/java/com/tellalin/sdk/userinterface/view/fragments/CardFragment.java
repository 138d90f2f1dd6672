package com.tellalin.sdk.userinterface.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.sdk.userinterface.callback.types.AdType;
import com.tellalin.sdk.userinterface.view.fragment.AdFragment;

/**
 * The interstitial creative of the campaign, or (is_mraid_ad_type_card) an MRAID start/end card.
 */
public class CardFragment extends AdFragment {
    private AdType type = AdType.AD_TYPE_TELLALIN;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (argument("is_mraid_ad_type_card")) {
            boolean start = argument("is_card_type_start");
            type = start ? AdType.AD_TYPE_START_CARD : AdType.AD_TYPE_END_CARD;
            AdCard card = campaign().getCard(start ? 1 : 2);
            return webScreen(card == null ? "" : card.getContentUrl(), type);
        }
        return webScreen(campaign().getInterstitialCreative(getActivity()), type);
    }

    public void onBackPressed() {
        close(type);
    }
}
