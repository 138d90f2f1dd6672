/*
 * Reports one impression per campaign to analytics, to registered listeners and to tracker URLs,
 * driven by callbacks from a CampaignManager. onLoadFailed sorts each reported unit as float or
 * non-float, keeps the first unit id of each kind as that kind's path, and fires once the kinds
 * the campaign holds are covered. onLoaded fires directly with retries enabled. The
 * impressionFired flag blocks further firing from these two handlers until resetCounts clears it
 * together with the counts and paths; onFound and onError both call resetCounts. A send posts a
 * unit-impression event, notifies listeners, then requests the campaign's impression URLs and, for
 * s2s fill, the mediator's partner impression trackers.
 */
package com.greedygame.android.core.campaign;

import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.mediation.MediationAd;
import com.greedygame.android.core.reporting.events.EventTracker;
import com.greedygame.android.core.reporting.events.ReportParam;
import com.greedygame.android.core.reporting.events.ReportValue;
import com.greedygame.android.core.network.AnalyticsKeys;
import com.greedygame.android.core.tracking.requests.TrackerRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImpressionTracker implements CampaignStateListener, LoadListener {
    private CampaignManager campaignManager;

    private int floatImpressions;

    private int nonFloatImpressions;

    private String floatPath;

    private String nonFloatPath;

    private List<ImpressionListener> impressionListeners;

    private AtomicBoolean impressionFired = new AtomicBoolean();

    /**
     * Registering as both the unit listener and a state listener is what connects this tracker to
     * load and campaign events, so no other setup call is needed.
     */
    public ImpressionTracker(CampaignManager campaignManager) {
        impressionListeners = new ArrayList<>();
        this.campaignManager = campaignManager;
        this.campaignManager.setUnitListener(this);
        this.campaignManager.addStateListener(this);
    }

    @Override
    public void onFound() {
        resetCounts();
    }

    @Override
    public synchronized void onLoadFailed(final String unitId) {
        Logger.d("TrkrMgr", "Path supplied by the campaign manager for unitId: " + unitId);

        if (impressionFired.get()) {
            Logger.d("TrkrMgr", "Impression Tracker already fired");
            return;
        }
        // getAdUnit(unitId) is used without a null check, so the unit id has to be known to the
        // manager.
        Asset.AssetType type = campaignManager.getAdUnit(unitId).getType();
        Campaign campaign = campaignManager.getCurrentCampaign();

        // Only FLOAT counts as float; every other asset type counts toward the non-float side.
        if (type == Asset.AssetType.FLOAT) {
            floatImpressions++;
            // Only the first unit id of each kind is kept; later units of the same kind only raise
            // the count.
            if (TextUtils.isEmpty(floatPath)) floatPath = unitId;
        } else {
            nonFloatImpressions++;
            if (TextUtils.isEmpty(nonFloatPath)) nonFloatPath = unitId;
        }
        // With both kinds, a float unit first gives float 1 and non-float 0, so nothing fires; a
        // later non-float unit gives 1 and 1 and fires. With one kind the first call fires, and
        // with neither kind this handler never fires.
        if (campaign.hasFloatAsset() && campaign.hasNativeAsset()) {
            if (floatImpressions > 0 && nonFloatImpressions > 0) {
                fireImpression();
                impressionFired.set(true);
            }
        } else if (campaign.hasFloatAsset()) {
            fireImpression();
            impressionFired.set(true);
        } else if (campaign.hasNativeAsset()) {
            fireImpression();
            impressionFired.set(true);
        }
    }

    @Override
    public synchronized void onLoaded() {
        Logger.d("TrkrMgr", "Send impression request received via html hence sending the impression.");
        if (impressionFired.get()) {
            Logger.d("TrkrMgr", "Impression Tracker already fired");

            return;
        }

        sendImpression(true);
        impressionFired.set(true);
    }

    @Override
    public void onUnavailable() {

    }

    public void addImpressionListener(ImpressionListener impressionListener) {
        if (impressionListener != null) {
            impressionListeners.add(impressionListener);
        }
    }

    /**
     * Reads the CampaignManager singleton rather than the injected manager, fires only for a
     * campaign with neither asset kind, and does not set impressionFired.
     */
    @Override
    public void onAvailable(String name) {
        Campaign campaign = CampaignManager.getInstance().getCurrentCampaign();

        if (!campaign.hasFloatAsset() && !campaign.hasNativeAsset()) {
            fireImpression();
        }
    }

    @Override
    public void onError(String adLoadError) {
        resetCounts();
    }

    @VisibleForTesting(otherwise = 4)
    public void resetCounts() {
        // Clearing the flag re-arms firing, and nulling the paths lets the next first unit of each
        // kind be recorded again.
        impressionFired.set(false);
        floatImpressions = 0;
        nonFloatImpressions = 0;
        floatPath = null;
        nonFloatPath = null;
    }

    @VisibleForTesting(otherwise = 4)
    public void fireImpression() {
        sendImpression(false);
    }

    /**
     * fireRetries goes to every TrackerRequest: true when reached from onLoaded, false through
     * fireImpression.
     */
    private void sendImpression(boolean fireRetries) {
        Campaign campaign = campaignManager.getCurrentCampaign();
        List<ReportParam> reportParams = new ArrayList<>();
        // Params follow the campaign's asset kinds, not which units were counted, so a value here
        // may be a null path.
        if (campaign.hasFloatAsset()) {
            reportParams.add(new ReportParam("clickable",
                    ReportValue.of(floatPath)));
        }
        if (campaign.hasNativeAsset()) {
            reportParams.add(new ReportParam("non_clickable",
                    ReportValue.of(nonFloatPath)));
        }
        if (!TextUtils.isEmpty(campaignManager.getPartnerFill())) {
            reportParams.add(new ReportParam("partner",
                    ReportValue.of(campaignManager.getPartnerFill())));
        }

        EventTracker.getInstance().trackEvent(AnalyticsKeys.AnalyticsEvent.GG_UNIT_IMPRESSION,
                reportParams.toArray(new ReportParam[reportParams.size()]));

        // Listeners are notified before any tracker request is created.
        for (ImpressionListener listener : impressionListeners) {
            listener.onImpression();
        }


        for (String url : campaignManager.getCurrentCampaign().getImpressions()) {
            new TrackerRequest(url, fireRetries).send();
        }

        MediationAd ad = campaignManager.getCurrentMediator();
        // equals is called on getFillType() directly, so it has to be non-null here; partner
        // trackers go out only when the mediator, its partner response and its trackers are all
        // present.
        if (campaignManager.getFillType().equals("s2s") && ad != null && ad.getPartnerResponse() != null && ad.getPartnerResponse().getTrackers() != null) {
            for (String url : ad.getPartnerResponse().getTrackers().impressions) {
                new TrackerRequest(url, fireRetries).send();
            }
        }
    }

    /**
     * Called once per send, before the tracker requests are created.
     */
    public interface ImpressionListener {
        void onImpression();
    }
}
