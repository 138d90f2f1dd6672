/*
 * Loads banner ads into host containers by trying the available ad networks one after another
 * until one delivers a campaign. Containers are grouped into one BannerUnit per screen id, held in
 * bannerUnits. loadBanner rejects a container that overlaps any registered container or is not
 * visible, registers it with its screen's unit and starts loadNextNetwork on a fresh iterator.
 * loadNextNetwork recurses through that iterator on each skip or failure; once a network succeeds
 * or the list runs out, it reports to AdManager and asks the unit to schedule its refresh.
 * destroyBanner detaches a container and drops the unit once it holds none.
 */
package com.tellalin.sdk.banners;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.session.NetworkTrackerEvents;
import com.tellalin.sdk.session.SessionManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class BannerAdHelper {

    /**
     * Keyed by screen id, with one unit per screen; a unit may hold several containers.
     */
    private HashMap<String, BannerUnit> bannerUnits = new HashMap<>();

    /**
     * True only when the visible part, in the container's own coordinates, reaches its full width
     * and height; getLocalVisibleRect returns false when nothing is visible. Example: a 320x50
     * container whose bottom 10 px are off screen gives rect.bottom 40, so the test fails.
     */
    private boolean isViewFullyVisible(ViewGroup container) {
        Rect rect = new Rect();
        return container.getLocalVisibleRect(rect) && rect.right == container.getWidth() && rect.bottom == container.getHeight();
    }

    /**
     * Checks the candidate against the containers of every unit, for all screens, not only the
     * screen being loaded.
     */
    private boolean isOverlappingBanner(ViewGroup container) {
        for (String key : bannerUnits.keySet()) {
            BannerUnit bannerUnit = bannerUnits.get(key);
            if (bannerUnit.isBannerOverlapping(container))
                return true;
        }
        return false;
    }

    /**
     * adNetwork is the network tried last and is used only to attribute the final failure report;
     * it is null when nothing was tried yet or the previous entry was skipped. Each call consumes
     * one iterator entry, so the chain ends after at most as many steps as the list has networks.
     */
    void loadNextNetwork(final AdConfig adConfig, final ListIterator<AdNetwork> listIterator, final BannerUnit bannerUnit, final AdNetwork adNetwork) {
        if (listIterator != null && listIterator.hasNext()) {

            final AdNetwork nextNetwork = listIterator.next();
            // A null, uninitialised or unsuitable network is skipped without any callback by
            // recursing at once, which clears the last-tried network.
            if (nextNetwork != null && nextNetwork.isInitialised() && nextNetwork.supportsAdConfig(adConfig)) {
                nextNetwork.loadBannerAd(adConfig, bannerUnit, new Callbacks.WithSuccessAndFailure() {
                    @Override
                    public void onSuccess(Object result) {
                        onCampaignLoaded((AdCampaign) result);
                    }

                    @Override
                    public void onFailure(Object result) {
                        onCampaignFailed((String) result);
                    }

                    public void onCampaignLoaded(AdCampaign adCampaign) {
                        // Tellalin campaigns go through the unit, and a refusal is reported as a
                        // failure. For other networks, success is reported straight away.
                        if (adCampaign != null && nextNetwork.isTellalinNetwork()) {
                            // setAdCampaignForBanner returns false when a banner of the unit is
                            // expanded or resized, when the campaign lacks a valid creative URL,
                            // or when showing it throws.
                            boolean status = bannerUnit.setAdCampaignForBanner(adCampaign, nextNetwork);
                            if (!status) {
                                AdManager.getInstance().bannerLoadFailed(adConfig.screenName, "Banner Load scheduled", nextNetwork.getAdNetworkInfo());
                            }
                        } else {
                            // Here the returned status is ignored and success is reported
                            // regardless; a null campaign also ends up here, whatever the network.
                            bannerUnit.setAdCampaignForBanner(adCampaign, nextNetwork);
                            AdManager.getInstance().bannerLoaded(adConfig.screenName, nextNetwork.getAdNetworkInfo());
                        }
                        // schedule banner refresh if it is not
                        // scheduled.
                        bannerUnit.scheduleRefresh();
                    }

                    public void onCampaignFailed(String errorDesc) {
                        // Records that this network defaulted, then passes it on as the last tried
                        // network so an eventual total failure is attributed to it.
                        SessionManager.trackEvent(AdManager.getInstance().getApplicationContext(), nextNetwork.getAdNetworkInfo().getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_DEFAULTED);
                        loadNextNetwork(adConfig, listIterator, bannerUnit, nextNetwork);
                    }
                });
            } else {
                loadNextNetwork(adConfig, listIterator, bannerUnit, null);
            }

        } else {
            // Reached when the list is exhausted or there is no iterator; the refresh is still
            // scheduled so the unit tries again later.
            AdManager.getInstance().bannerLoadFailed(adConfig.screenName, "Banner Load Failed !", (adNetwork != null) ? adNetwork.getAdNetworkInfo() : null);
            // schedule banner refresh if it is not
            // scheduled.
            bannerUnit.scheduleRefresh();
        }
    }

    /**
     * Stops at the first unit holding the view, cleans it up there and removes it; if that leaves
     * the unit empty, its pending refresh is cancelled before the unit is dropped, so the
     * refresher cannot fire for a discarded unit.
     */
    public void destroyBanner(TellalinBannerView tellalinBannerView) {
        Map.Entry<String, BannerUnit> unitForContainer = null;
        Iterator<Map.Entry<String, BannerUnit>> iterator = bannerUnits.entrySet().iterator();
        while (iterator.hasNext() && unitForContainer == null) {
            Map.Entry<String, BannerUnit> entry = iterator.next();
            BannerUnit currentItem = bannerUnits.get(entry.getKey());
            if (currentItem.containsContainer(tellalinBannerView)) {
                unitForContainer = entry;
                currentItem.destroyContainer(tellalinBannerView);
            }
        }

        // The map entry is removed only after the loop, so the map is not modified while its entry
        // iterator is in use.
        if (unitForContainer != null) {
            if (unitForContainer.getValue().getContainerList().isEmpty()) {
                // remove from banner units.
                unitForContainer.getValue().removeCallbacks();
                bannerUnits.remove(unitForContainer.getKey());
            }
        }
        Logger.d("Destroyed Banner bannerUnitMap size :" + bannerUnits.size());
    }

    /**
     * Because isBannerOverlapping treats equality as overlap, calling this again for a container
     * that is already registered fails with the overlap message.
     */
    public void loadBanner(String screenId, TellalinBannerView parentContainer, List<AdNetwork> availableAdNetworks) {

        boolean isOverlappingBanner = isOverlappingBanner((ViewGroup) parentContainer);
        if (isOverlappingBanner) {
            Logger.e("banner overlapping!");
            AdManager.getInstance().bannerLoadFailed(screenId, "banner container overlapping with one of existing banners.", null);
            return;
        }

        // The full-visibility test runs only when the visibility flag is not VISIBLE.
        boolean visibilityStatus = (parentContainer.getVisibility() == View.VISIBLE) || isViewFullyVisible((ViewGroup) parentContainer);
        if (!visibilityStatus) {
            AdManager.getInstance().bannerLoadFailed(screenId, "container is not visible on screen for " + screenId, null);
            return;
        }

        // The config carries the container's current pixel size, which is 0x0 before layout. An
        // existing unit keeps the config it was created with, while the load below uses this new
        // one.
        AdConfig adConfig = AdConfig.createWith(screenId, false, AdFormat.BANNER);
        adConfig.sWidth = parentContainer.getWidth();
        adConfig.sHeight = parentContainer.getHeight();

        //Check whether any bannerAd is already added on the screenId.
        BannerUnit bannerUnit = bannerUnits.get(screenId);
        if (bannerUnit == null) {
            bannerUnit = new BannerUnit(adConfig, this);
            bannerUnits.put(screenId, bannerUnit);
        }

        // Add Ad container list
        bannerUnit.addContainer(parentContainer);

        loadNextNetwork(adConfig, availableAdNetworks.listIterator(), bannerUnit, null);
    }

}
