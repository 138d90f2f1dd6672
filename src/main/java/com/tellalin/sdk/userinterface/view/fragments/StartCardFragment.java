package com.tellalin.sdk.userinterface.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.sdk.userinterface.callback.types.AdType;
import com.tellalin.sdk.userinterface.view.fragment.AdFragment;

/**
 * The start card (is_card_type_start) or end card of the campaign.
 */
public class StartCardFragment extends AdFragment {
    private AdType type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean start = argument("is_card_type_start");
        type = start ? AdType.AD_TYPE_START_CARD : AdType.AD_TYPE_END_CARD;
        AdCard card = campaign().getCard(start ? 1 : 2);
        return webScreen(card == null ? "" : card.getContentUrl(), type);
    }

    public void onBackPressed() {
        close(type);
    }
}
