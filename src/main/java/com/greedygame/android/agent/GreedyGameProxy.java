/*
 * Declares the calls the game makes into the SDK, each keyed by a unit string where it concerns
 * one ad unit. Floats are shown on a given Activity and removed one at a time or all at once.
 * Crashes can be sent as a Throwable or as a plain message, each marked as handled or not.
 */
package com.greedygame.android.agent;

import android.app.Activity;

import com.greedygame.android.core.campaign.CampaignStateListener;

/**
 * What the game calls: campaign detection, unit paths, engagement windows, floats and crashes.
 */
public interface GreedyGameProxy {

    Activity getActivity();

    void init();

    void showFloat(Activity activity, String unit);

    void removeFloat(String unit);

    void removeAllFloat();

    void showUII(String unit);

    String getPath(String unit);

    String getSDKVersion();

    boolean isCampaignAvailable();

    void setCampaignStateListener(CampaignStateListener listener);

    void removeCampaignStateListener(CampaignStateListener listener);

    void startEventRefresh();

    void sendCrash(Throwable error, boolean isHandled);

    void sendCrash(String error, boolean isHandled);

    void setPrivacyOptions(PrivacyOptions options);
}
