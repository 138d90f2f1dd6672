/*
 * Holds the SDK components that AgentBuilder creates and hands them out through getters. The most
 * recently constructed Agent is reachable statically through getInstance. The constructor
 * overwrites both static fields, so building a second Agent replaces the instance and the crash
 * reporter for every caller. Exception reporting goes through the static reporter, so it uses the
 * newest Agent's reporter rather than this one's.
 */
package com.greedygame.android.agent;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.ImpressionTracker;
import com.greedygame.android.core.campaign.RefreshController;
import com.greedygame.android.core.campaign.beacon.BeaconManager;
import com.greedygame.android.core.campaign.uii.FloatManager;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.config.SdkProperties;
import com.greedygame.android.core.reporting.crash.CrashReporter;

/**
 * The SDK's parts as AgentBuilder wired them. It holds the impression tracker and beacon manager,
 * which the campaign manager only holds weakly.
 */
public class Agent {

    /**
     * Null until the first Agent is constructed; getInstance returns null before then.
     */
    private static Agent instance;
    private static CrashReporter crashReporter;

    private final CampaignManager campaignManager;
    private final SdkProperties sdkProperties;
    private final UiiManager uiiManager;
    private final FloatManager floatManager;
    private final RefreshController refreshController;
    private final ImpressionTracker impressionTracker;
    /**
     * impressionTracker and beaconManager have no getters; these fields keep both objects
     * reachable for as long as the Agent lives.
     */
    private final BeaconManager beaconManager;

    Agent(CampaignManager campaignManager, SdkProperties sdkProperties, UiiManager uiiManager,
          FloatManager floatManager, RefreshController refreshController,
          ImpressionTracker impressionTracker, BeaconManager beaconManager, CrashReporter reporter) {
        this.campaignManager = campaignManager;
        this.sdkProperties = sdkProperties;
        this.uiiManager = uiiManager;
        this.floatManager = floatManager;
        this.refreshController = refreshController;
        this.impressionTracker = impressionTracker;
        this.beaconManager = beaconManager;
        // A static field assigned from an instance constructor: each new Agent changes the
        // reporter that every Agent uses.
        crashReporter = reporter;
        instance = this;
    }

    public static Agent getInstance() {
        return instance;
    }

    public static CrashReporter getCrashReporter() {
        return crashReporter;
    }

    public CampaignManager getCampaignManager() {
        return campaignManager;
    }

    public SdkProperties getSdkProperties() {
        return sdkProperties;
    }

    public UiiManager getUiiManager() {
        return uiiManager;
    }

    public FloatManager getFloatManager() {
        return floatManager;
    }

    public RefreshController getRefreshController() {
        return refreshController;
    }

    public void reportException(Throwable throwable, boolean isHandled, String source, String campaignId) {
        // Uses the static reporter, so a call on an older Agent reports through the newest Agent's
        // CrashReporter.
        crashReporter.report(throwable, isHandled, source, campaignId);
    }

    public void logException(Throwable throwable, boolean isHandled, String source, String campaignId) {
        // Same as reportException; both names reach the crash reporter.
        reportException(throwable, isHandled, source, campaignId);
    }
}
