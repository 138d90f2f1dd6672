package com.greedygame.android.core.campaign;

/**
 * The game's (and the SDK parts') view of the campaign cycle; called on the main thread.
 */
public interface CampaignStateListener {

    void onFound();

    void onUnavailable();

    void onAvailable(String campaignId);

    void onError(String error);
}
