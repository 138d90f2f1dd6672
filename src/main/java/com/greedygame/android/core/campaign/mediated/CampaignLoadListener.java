package com.greedygame.android.core.campaign.mediated;

/**
 * A loaded mediated ad as the templates and the engagement window read it.
 */
public interface CampaignLoadListener {

    String getTitle();

    String getIcon();

    String getCta();

    String getClickUrl();
}
