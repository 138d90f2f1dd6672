/*
 * Plays in-feed video ads. loadAd picks the first initialised network that supports the config,
 * caches an ad, asks the network for the campaign, then plays its video in a VideoView added to
 * the publisher's container. Each ad is kept in a map keyed by the config's screen name, which the
 * remove, destroy, finish and release methods use to stop the player, detach it and tell the
 * network the ad closed. Failures along the way are passed to AdManager.adFailedToShow.
 */
package com.tellalin.sdk.osvad;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-feed ads: the cached video of a campaign plays in a VideoView added to the publisher's
 * container. Reports adReady when the player is in the container, adDisplayed when it starts,
 * adCompleted at its end and adFailedToShow on errors.
 */
public class OsAdHelper {
    /**
     * Per-screen state: what is needed later to stop the player and notify the network.
     */
    private static class InFeedAd {
        AdConfig config;
        AdNetwork network;
        ViewGroup container;
        VideoView player;
    }

    /**
     * Keyed by AdConfig.screenName, so there is one in-feed ad per screen and a new ad replaces
     * the old entry.
     */
    private final Map<String, InFeedAd> ads = new HashMap<>();

    /**
     * Logs the publisher's tracking id for the in-feed ads of this activity.
     */
    public void initAgent(Activity activity, String trackingId) {
        Logger.d("in-feed agent ready for " + activity.getClass().getSimpleName() + " " + (trackingId == null ? "" : trackingId));
    }

    public void loadAd(final Activity activity, final AdConfig config, final ViewGroup container, List<AdNetwork> networks,
                       final int adSize, final TellalinAds.OSAds.OSAdsDelegate delegate) {
        // The first match in list order wins, so the list's order sets priority; a null list ends
        // as no network found.
        AdNetwork found = null;
        if (networks != null)
            for (AdNetwork n : networks)
                if (n.isInitialised() && n.supportsAdConfig(config)) {
                    found = n;
                    break;
                }
        if (found == null) {
            AdManager.getInstance().adFailedToShow(config, "no ad network supports " + config.toStringForLog(), delegate, null);
            return;
        }
        final AdNetwork network = found;
        final AdNetworkInfo info = network.getAdNetworkInfo();
        // showAdInContainer is called only from the cache callback, that is, only after caching
        // succeeded.
        network.cacheAd(config, new Callbacks.WithSuccessAndFailure<Double, String>() {
            @Override
            public void onSuccess(Double time) {
                network.showAdInContainer(config, new Callbacks.WithSuccessAndFailure<AdCampaign, String>() {
                    @Override
                    public void onSuccess(AdCampaign campaign) {
                        play(activity, config, container, network, campaign, adSize, delegate);
                    }

                    @Override
                    public void onFailure(String error) {
                        AdManager.getInstance().adFailedToShow(config, error, delegate, info);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                AdManager.getInstance().adFailedToShow(config, error, delegate, info);
            }
        });
    }

    private void play(Activity activity, final AdConfig config, ViewGroup container, AdNetwork network,
                      AdCampaign campaign, int adSize, final TellalinAds.OSAds.OSAdsDelegate delegate) {
        final AdNetworkInfo info = network.getAdNetworkInfo();
        String path;
        try {
            // The local video path comes from the campaign for this offer and network; any
            // exception is reported as a show failure instead of propagating.
            path = campaign.getVideoUrl(activity, campaign.getOfferId(), info.getName());
        } catch (Exception e) {
            AdManager.getInstance().adFailedToShow(config, e.getMessage(), delegate, info);
            return;
        }
        InFeedAd ad = new InFeedAd();
        ad.config = config;
        ad.network = network;
        ad.container = container;
        ad.player = new VideoView(activity);
        ad.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Preparing runs asynchronously after setVideoPath, so this fires after the
                // adReady call at the end of play.
                AdManager.getInstance().adDisplayed(config, info);
            }
        });
        ad.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                AdManager.getInstance().adCompleted(config, info, delegate);
            }
        });
        ad.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AdManager.getInstance().adFailedToShow(config, "player error " + what, delegate, info);
                // Returning true suppresses VideoView's own error dialog, which would otherwise
                // also lead to the completion listener.
                return true;
            }
        });
        // A positive adSize is the height in pixels, and 0 or less lets the player wrap its
        // content; for example, adSize 300 gives a full-width player 300 pixels tall.
        int height = adSize > 0 ? adSize : ViewGroup.LayoutParams.WRAP_CONTENT;
        // A player this helper already shows for the same screen is stopped and removed before the
        // new one is added.
        removePlayerContainer(config);
        container.addView(ad.player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Replaces the old entry, whose player was already released by the line above.
        ads.put(config.screenName, ad);
        ad.player.setVideoPath(path);
        ad.player.start();
        AdManager.getInstance().adReady(config, info, delegate);
    }

    public void removePlayerContainer(AdConfig config) {
        InFeedAd ad = ads.get(config.screenName);
        if (ad != null && ad.player != null) {
            // The player is nulled but the entry stays, so destroyAd or finishAd can still notify
            // the network later.
            ad.player.stopPlayback();
            ad.container.removeView(ad.player);
            ad.player = null;
        }
    }

    public void destroyAd(String screenName) {
        InFeedAd ad = ads.get(screenName);
        if (ad == null) return;
        removePlayerContainer(ad.config);
        // Unlike releaseAd, this also tells the network the ad closed before forgetting the entry.
        ad.network.adClosed(ad.config);
        ads.remove(screenName);
    }

    /**
     * Lets the network drop the campaign shown for this config.
     */
    public void finishAd(AdConfig config) {
        InFeedAd ad = ads.get(config.screenName);
        // Leaves the player and the map entry in place; only the network is notified.
        if (ad != null) ad.network.adClosed(config);
    }

    public void releaseAd(AdConfig config) {
        // Stops and detaches the player and forgets the entry without notifying the network.
        removePlayerContainer(config);
        ads.remove(config.screenName);
    }
}
