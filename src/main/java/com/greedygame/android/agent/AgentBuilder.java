/*
 * Builds one Agent from an Activity, AdOptions and PrivacyOptions in a fixed order. The shared
 * network, storage and properties services are initialised with the application context first,
 * because the campaign manager is given the storage and the network factory while it is built. The
 * beacon manager is both the campaign manager's campaign source and a state listener on it. The
 * impression tracker then feeds the refresh controller, which also watches the campaign manager's
 * state. withActivity must come before build, since build dereferences the activity.
 */
package com.greedygame.android.agent;

import android.app.Activity;
import android.content.Context;

import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.core.campaign.ActivityLifecycleHelper;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.ImpressionTracker;
import com.greedygame.android.core.campaign.RefreshController;
import com.greedygame.android.core.campaign.beacon.BeaconManager;
import com.greedygame.android.core.campaign.uii.FloatManager;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.config.SdkProperties;
import com.greedygame.android.core.network.NetworkFactory;
import com.greedygame.android.core.reporting.crash.CrashReporter;
import com.greedygame.android.core.reporting.events.Reporter;
import com.greedygame.android.core.storage.StorageManager;

/**
 * Wires the SDK: network, storage, properties, campaign manager with its beacon manager,
 * impression tracker, refresh controller, engagement windows, floats and crash reporter.
 */
public class AgentBuilder {

    private Activity activity;
    private AdOptions adOptions;
    /**
     * Defaults to PrivacyOptions() with ggNpa false; withPrivacyOptions ignores null, so this
     * field is never null.
     */
    private PrivacyOptions privacyOptions = new PrivacyOptions();

    public AgentBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public AgentBuilder withAdOptions(AdOptions adOptions) {
        this.adOptions = adOptions;
        return this;
    }

    public AgentBuilder withPrivacyOptions(PrivacyOptions privacyOptions) {
        if (privacyOptions != null) this.privacyOptions = privacyOptions;
        return this;
    }

    public Agent build() {
        // The long-lived services get the application context; the Activity itself is passed only
        // to saveMetrics.
        Context context = activity.getApplicationContext();
        NetworkFactory.getInstance().init(context);
        StorageManager.getInstance().init(context);
        SdkProperties.getInstance().init(context);
        DisplayHelper.saveMetrics(activity);

        BeaconManager beaconManager = new BeaconManager(new ActivityLifecycleHelper(context));
        CampaignManager campaignManager = new CampaignManager.CampaignManagerBuilder(context)
                .setStorage(StorageManager.getInstance().getStorage())
                .setNetworkFactory(NetworkFactory.getInstance())
                .setCampaignSource(beaconManager)
                .setReporter(new Reporter())
                .setAdOptions(adOptions)
                .setPrivacyOptions(privacyOptions)
                .build();
        // Registered after build, because only then does the campaign manager exist to listen to.
        campaignManager.addStateListener(beaconManager);
        ImpressionTracker impressionTracker = new ImpressionTracker(campaignManager);
        RefreshController refreshController = new RefreshController.RefreshControllerBuilder()
                .setStateSource(campaignManager)
                .setRefreshSource(impressionTracker)
                .build();
        UiiManager uiiManager = UiiManager.getInstance();
        // The shared UiiManager instance is initialised with this build's campaign manager and a
        // preference file named "GreedyGameExposed".
        uiiManager.init(context, campaignManager, new SharedPrefHelper(context, "GreedyGameExposed"));
        FloatManager floatManager = new FloatManager(campaignManager, uiiManager);
        // Constructing the Agent also publishes it through Agent.getInstance() and replaces the
        // static crash reporter.
        return new Agent(campaignManager, SdkProperties.getInstance(), uiiManager, floatManager,
                refreshController, impressionTracker, beaconManager, new CrashReporter());
    }
}
