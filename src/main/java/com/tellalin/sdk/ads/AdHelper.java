/*
 * Reports every caching and showing outcome to the AdManager singleton. Caching walks one
 * candidate iterator a network at a time, and each attempt has a flag so that only the first of
 * success, failure or timeout counts. Showing picks the first network in list order that reports a
 * cached ad. activeNetworks ties each config to the network that cached or is showing it, so that
 * finishAd, onBackPressed and releaseAd reach that network.
 */
package com.tellalin.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Full-screen ads: caching runs as a waterfall over the initialised networks that support the
 * config, in list order; each network has CACHING_TIMEOUT before the next one is tried. The
 * outcome goes to AdManager once per cacheAd.
 */
public class AdHelper {
    public static final long CACHING_TIMEOUT = 60000;

    /**
     * Timeouts are posted to the main thread's looper, so they run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The network showing (or last cached) each config.
     */
    private final Map<AdConfig, AdNetwork> activeNetworks = new HashMap<>();

    public void cacheAd(AdConfig config, List<AdNetwork> networks) {
        List<AdNetwork> candidates = new ArrayList<>();
        if (networks != null)
            for (AdNetwork n : networks)
                if (n.isInitialised() && n.supportsAdConfig(config)) candidates.add(n);
        // A null list, an empty list, or a list with no initialised network that supports the
        // config fails at once with null info, and no timer is started.
        if (candidates.isEmpty()) {
            AdManager.getInstance().adCachingFailed(config, "no ad network supports " + config.toStringForLog(), null);
            return;
        }
        // cacheNext calls it.next() without checking, which is sound here because the candidate
        // list is non-empty.
        cacheNext(config, candidates.iterator());
    }

    private void cacheNext(final AdConfig config, final Iterator<AdNetwork> it) {
        final AdNetwork network = it.next();
        final AdNetworkInfo info = network.getAdNetworkInfo();
        // A one-element array lets the anonymous classes flip the flag. Whichever of timeout,
        // success or failure comes first sets it and the others return, so a callback after a
        // timeout neither reports twice nor starts another network.
        final boolean[] done = {false};
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (done[0]) return;
                done[0] = true;
                // The network is told to drop this attempt before the waterfall moves on to the
                // next one.
                network.notifyCachingTimeout(config);
                failed(config, it, "caching timeout on " + info.getName(), info);
            }
        };
        // The timer is posted before cacheAd, so a network that calls back synchronously still
        // finds a timeout to remove.
        handler.postDelayed(timeout, CACHING_TIMEOUT);
        network.cacheAd(config, new Callbacks.WithSuccessAndFailure<Double, String>() {
            @Override
            public void onSuccess(Double time) {
                if (done[0]) return;
                done[0] = true;
                handler.removeCallbacks(timeout);
                // Recording the network here lets finishAd and onBackPressed reach it even before
                // showAd.
                activeNetworks.put(config, network);
                // The time is taken as milliseconds and divided as a double. For example, 2500
                // gives "2.5". Null gives "0.0", because the int 0 is promoted to double in the
                // conditional.
                AdManager.getInstance().adCachingCompleted(config, network.getAdVC(config),
                        String.valueOf(time == null ? 0 : time / 1000), info);
            }

            @Override
            public void onFailure(String error) {
                if (done[0]) return;
                done[0] = true;
                handler.removeCallbacks(timeout);
                Logger.i(info.getName() + " failed to cache: " + error);
                failed(config, it, error, info);
            }
        });
    }

    /**
     * The next network is tried; after the last one the caching fails with its error.
     */
    private void failed(AdConfig config, Iterator<AdNetwork> it, String error, AdNetworkInfo info) {
        // Continuing on the same iterator means each network is tried at most once per cacheAd.
        // When every network has failed, the last network's error and info are reported.
        if (it.hasNext()) cacheNext(config, it);
        else AdManager.getInstance().adCachingFailed(config, error, info);
    }

    /**
     * The first initialised network that supports the config and has an ad cached for it, or null.
     */
    private static AdNetwork cachedNetwork(AdConfig config, List<AdNetwork> networks) {
        // List order decides which network shows when several hold an ad.
        if (networks != null)
            for (AdNetwork n : networks)
                if (n.isInitialised() && n.supportsAdConfig(config) && n.isAdCached(config)) return n;
        return null;
    }

    public boolean isAdCached(AdConfig config, List<AdNetwork> networks) {
        return cachedNetwork(config, networks) != null;
    }

    public void showAd(final AdConfig config, List<AdNetwork> networks) {
        final AdNetwork n = cachedNetwork(config, networks);
        if (n == null) {
            AdManager.getInstance().adFailedToShow(config, "no ad cached for " + config.toStringForLog(), null);
            return;
        }
        // The network is stored before showAd so that finishAd and onBackPressed reach it while
        // the ad is on screen.
        activeNetworks.put(config, n);
        n.showAd(config, new Callbacks.WithOnlyFailure<String>() {
            @Override
            public void onFailure(String error) {
                AdManager.getInstance().adFailedToShow(config, error, n.getAdNetworkInfo());
            }
        });
    }

    /**
     * Lets the network drop the shown campaign.
     */
    public void finishAd(AdConfig config) {
        AdNetwork n = activeNetworks.get(config);
        if (n != null) n.adClosed(config);
    }

    public void releaseAd(AdConfig config) {
        // Only the mapping is removed and adClosed is not called, so a network that must be told
        // needs finishAd first.
        activeNetworks.remove(config);
    }

    public void onBackPressed() {
        // The back press is forwarded to every mapped network, including ones that have only
        // cached.
        for (AdNetwork n : activeNetworks.values()) n.onBackPressed();
    }
}
