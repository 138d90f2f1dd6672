package com.greedygame.android.core.common;

import android.net.Uri;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.config.SdkProperties;

/**
 * Adds the game id and the campaign session to a frame url, so the page knows whom it serves.
 */
public class UrlHelper {

    public static String buildUrl(String url) {
        String session = CampaignManager.getInstance().getSessionId();
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("game_id", SdkProperties.getInstance().getGameId())
                .appendQueryParameter("random", session == null ? "" : session)
                .build().toString();
    }
}
