/*
 * Holds every banner container for one screen, shows a campaign in each and refreshes them on a
 * timer. BannerAdHelper creates the unit, adds containers and drives loading;
 * setAdCampaignForBanner replaces the MRAID views in every container, using a new
 * MraidBannerController per container that reports back to this unit as its BannerListener. The
 * listener callbacks forward events to AdManager, count expanded or resized banners (which blocks
 * both new campaigns and refreshes) and reload at once when a banner unloads. Refreshes are posted
 * on a main-looper Handler, and isRefresherScheduled keeps at most one refresh pending.
 */
package com.tellalin.sdk.banners;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.analytics.tracking.AnalyticsTracker;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.sdk.utils.CampaignUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

@Keep
public class BannerUnit implements BannerListener {

    private final AdConfig adConfig;
    private final BannerAdHelper bannerAdHelper;
    private final ArrayList<TellalinBannerView> containerList = new ArrayList<>();
    /**
     * Bound to the main looper, so the refresher runs on the UI thread and may touch the container
     * views.
     */
    private final Handler bannerRefreshHandler = new Handler(Looper.getMainLooper());
    /**
     * Network that supplied the latest campaign; it is set whenever setAdCampaignForBanner gets
     * past the resize check, even if the campaign is then rejected.
     */
    private AdNetwork currentAdNetwork = null;
    /**
     * A counter rather than a flag: +1 for each expand or resize event and -1 for each collapse.
     * Example: two banners expanded and then one closed leaves 1, which still blocks refresh.
     */
    private int bannerResizedOrExpanded = 0;
    private AdCampaign adCampaign;
    private boolean isRefresherScheduled = false;
    /**
     * Clears every container and restarts the network chain from the first network; while a banner
     * is enlarged it only reschedules itself.
     */
    private final Runnable bannerRefresher = new Runnable() {
        @Override
        public void run() {

            Logger.i("refreshing available banners...");

            // it possible banner is resized, we should not refresh banner at that time,
            // it is scheduled again instead.
            if (bannerResizedOrExpanded > 0) {
                Logger.i("a banner is resized or expanded, aborting refresh!");
                // Cleared before scheduleRefresh, whose guard would otherwise skip the post.
                isRefresherScheduled = false;
                scheduleRefresh();
            } else {
                List<AdNetwork> adNetworks = AdManager.getInstance().getAdNetworks();
                if (adNetworks != null && bannerResizedOrExpanded <= 0) {
                    ListIterator<AdNetwork> listIterator = adNetworks.listIterator();
                    for (TellalinBannerView tellalinBannerView : getContainerList()) {
                        containerCleanup(tellalinBannerView);
                    }
                    // currentAdNetwork is passed so that a total failure is attributed to the
                    // network that served last.
                    bannerAdHelper.loadNextNetwork(adConfig, listIterator, BannerUnit.this, currentAdNetwork);
                }
                // refresher is no longer pending.
                isRefresherScheduled = false;
            }
        }
    };

    public BannerUnit(AdConfig config, BannerAdHelper bannerAdHelper) {
        this.adConfig = config;
        this.bannerAdHelper = bannerAdHelper;
    }

    /**
     * MRAID layouts are torn down one by one. For any other child, the current network is asked to
     * destroy its banner, once per such child. Finally all children are removed.
     */
    private void containerCleanup(TellalinBannerView parentContainer) {
        Logger.i("Banner container cleanup");
        if (parentContainer != null) {
            int size = parentContainer.getChildCount();
            for (int i = 0; i < size; i++) {
                View view = parentContainer.getChildAt(i);
                if (view instanceof TellalinMRAIDViewLayout) {
                    TellalinMRAIDViewLayout mraidViewLayout = (TellalinMRAIDViewLayout) view;
                    mraidViewLayout.cleanup();
                    mraidViewLayout.removeAllViews();
                    mraidViewLayout.destroy();
                } else if (currentAdNetwork != null) {
                    currentAdNetwork.destroyBannerAd(adConfig);
                }
            }
            parentContainer.removeAllViews();
        }
    }

    /**
     * A pending post is cancelled first so the refresher does not run twice; the refresh then runs
     * synchronously on the caller's thread.
     */
    private void refreshImmediately() {
        if (isRefresherScheduled)
            removeCallbacks();
        bannerRefresher.run();
    }

    /**
     * Ignores duplicates, so one view is never filled twice in a refresh.
     */
    void addContainer(TellalinBannerView parent) {
        if (!containsContainer(parent))
            containerList.add(parent);
    }

    @Override
    public void bannerExpandedOrResized(boolean isExpandedOrResized) {
        Logger.d("Banner Expanded or resized for screen : " + isExpandedOrResized);
        // Unbalanced calls can drive the count below zero; any value of zero or less counts as not
        // enlarged.
        if (isExpandedOrResized)
            bannerResizedOrExpanded++;
        else
            bannerResizedOrExpanded--;
    }

    @Override
    public void bannerLoadFailed(String message) {
        Logger.d("Banner Load Failed for screen : " + adConfig.screenName);
        AdManager.getInstance().bannerLoadFailed(adConfig.screenName, message, (currentAdNetwork != null) ? currentAdNetwork.getAdNetworkInfo() : null);
    }

    @Override
    public void bannerLoaded() {
        Logger.d("Banner Loaded for screen : " + adConfig.screenName);
        // Expects currentAdNetwork to be set; setAdCampaignForBanner sets it before creating the
        // controllers that call this.
        AdManager.getInstance().bannerLoaded(adConfig.screenName, currentAdNetwork.getAdNetworkInfo());
    }

    @Override
    public void bannerUnLoaded() {
        // Reloads the whole unit now rather than waiting for the timer.
        Logger.d("Banner UnLoaded for screen : " + adConfig.screenName);

        // we should refresh-banner for banner-unit.
        refreshImmediately();
    }

    @Override
    public void bannerStateChanged(String state) {
        AdManager.getInstance().bannerStateChanged(adConfig.screenName, state);
    }

    @Override
    public void bannerClicked() {
        Logger.d("Banner Clicked for screen : " + adConfig.screenName);
        AdManager.getInstance().adClicked(adConfig);
    }

    boolean containsContainer(TellalinBannerView view) {
        return containerList.contains(view);
    }

    void destroyContainer(TellalinBannerView view) {
        Logger.i("Banner container destroy");
        // The cleanup runs even if the view is not in the list.
        containerCleanup(view);
        if (containsContainer(view))
            containerList.remove(view);
    }

    public List<TellalinBannerView> getContainerList() {
        return containerList;
    }

    /**
     * A candidate equal to a registered container counts as overlapping; otherwise only containers
     * currently shown are compared by their on-screen rectangles. Rect.intersects needs an overlap
     * of positive area, so (0,0,320,50) and (0,50,320,100), which only share an edge, do not
     * overlap.
     */
    boolean isBannerOverlapping(ViewGroup viewGroup) {

        for (int i = 0; i < containerList.size(); i++) {
            ViewGroup vg = containerList.get(i);
            if (viewGroup.equals(vg)) {
                return true;
            }
            if (vg.isShown()) {
                Rect  rect = new Rect();
                viewGroup.getGlobalVisibleRect(rect);
                Rect r2 = new Rect();
                vg.getGlobalVisibleRect(r2);
                if (Rect.intersects(rect, r2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Also called by BannerAdHelper just before the unit is dropped.
     */
    void removeCallbacks() {
        bannerRefreshHandler.removeCallbacks(bannerRefresher);
        isRefresherScheduled = false;
    }

    /**
     * Method to schedule banner refresher for this banner unit.
     * Delay for next refresh will be from
     * {@link AdCampaign#getBannerRefreshRate()}, default
     * is 60 seconds, make into consideration we should use
     * received Ad-Campaign, we we're not
     * able to load ad-campaign just because of failure. We
     * will still use default delay.
     * <p/>
     * its possible that we received banner-refresh-rate as
     * -1000.
     * in this case we should remove scheduler to stop refresh.
     */
    void scheduleRefresh() {

        // be make sure we do not add refresher if already added.
        if (!isRefresherScheduled) {

            // refresher scheduler.
            long delay;

            // make sure ad-campaign is not null.
            if (adCampaign != null) {
                // The rate is used directly as the postDelayed delay, so it is read in
                // milliseconds; a null campaign gives 60 * 1000 = 60000 ms.
                delay = adCampaign.getBannerRefreshRate();
            } else {
                delay = 60 * 1000;
            }

            //if banner configuration we received stop refresh
            //remove runnable.
            if (delay != -1000) {

                bannerRefreshHandler.postDelayed(bannerRefresher, delay);
                isRefresherScheduled = true;
            } else {
                removeCallbacks();
            }
        }
    }

    /**
     * Returns true only when the campaign is shown. It returns false when a banner is enlarged,
     * when the campaign is null or its creative URL is invalid, or when any step throws. A
     * rejected campaign leaves the previous one in adCampaign, so the refresh delay keeps
     * following it.
     */
    boolean setAdCampaignForBanner(AdCampaign adCampaign, AdNetwork adNetwork) {

        try {

            // we should ignore set ad-campaign for a banner-unit if
            // it is in expanded or resized mode.
            if (bannerResizedOrExpanded > 0) {
                Logger.i("ignoring setting ad-campaign, banner is in resized state!");
                return false;
            } else {
                currentAdNetwork = adNetwork;
                // The campaign is accepted only if this creative URL is valid.
                if (adCampaign != null && CampaignUtils.isValidUrl(adCampaign.getInterstitialCreative(null))) {
                    this.adCampaign = adCampaign;

                    // remove existing child container for this ad-container.
                    for (int index = 0; index < containerList.size(); index++) {
                        TellalinBannerView tellalinBannerView = containerList.get(index);
                        int viewCount = tellalinBannerView.getChildCount();
                        // Walks the children backwards so that removing one does not shift the
                        // indices still to be visited.
                        for (int i = viewCount - 1; i >= 0; i--) {
                            if (tellalinBannerView.getChildAt(i) instanceof TellalinMRAIDViewLayout) {
                                TellalinMRAIDViewLayout mraidViewLayout = (TellalinMRAIDViewLayout) tellalinBannerView.getChildAt(i);
                                mraidViewLayout.cleanup();
                                mraidViewLayout.removeAllViews();
                                mraidViewLayout.destroy();
                                tellalinBannerView.removeView(tellalinBannerView.getChildAt(i));
                            }
                        }
                    }

                    int containerViews = containerList.size();
                    if (containerViews > 0) {
                        // Tracked once per campaign rather than once per container, using the
                        // first container's context.
                        AnalyticsTracker.getInstance().trackCampaign(containerList.get(0).getContext(), adCampaign, adNetwork.getAdNetworkInfo());
                    }

                    //display tellalin banner.
                    for (int index = 0; index < containerViews; index++) {
                        TellalinBannerView tellalinBannerView = containerList.get(index);
                        // Each container gets a fresh controller for each campaign, and each
                        // controller reports back to this unit.
                        MraidBannerController mraidBannerController = new MraidBannerController(tellalinBannerView.getContext());
                        mraidBannerController.setBannerListener(this);
                        mraidBannerController.show(adCampaign, tellalinBannerView);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace("[BannerUnit][setAdCampaignForBanner]", e);
            return false;
        }
        return false;
    }
}
