/*
 * Tells whether a campaign holds a card of the given type.
 */
package com.tellalin.sdk.utils;

import com.tellalin.sdk.models.adcampaign.AdCampaign;

public final class CardUtils {
    private CardUtils() {
    }

    /**
     * Card type 1 = start card, 2 = end card.
     */
    public static boolean hasCard(AdCampaign campaign, int type) {
        // A null campaign gives false.
        return campaign != null && campaign.getCard(type) != null;
    }
}
