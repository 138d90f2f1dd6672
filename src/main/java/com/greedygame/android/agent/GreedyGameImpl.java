/*
 * Validates the host activity, ad options, Android version, Play Services support and manifest
 * declarations, then builds an `Agent` and hands every later call to it. `init` runs the checks in
 * a fixed order and returns at the first failure. Some failures reach the stored listener and
 * `JavaProxy` on the main thread, some are tracked as `CAMPAIGN_ERROR` events, and others are only
 * logged. After a successful `init`, the float, UII, path, version, availability, refresh and
 * crash methods forward to the agent's managers; before that they log or return empty values
 * because `agent` is null. Campaign detection starts once the SDK properties report ready through
 * `onPropertiesPrepared`, and later on each allowed `startEventRefresh`.
 */
package com.greedygame.android.agent;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.greedygame.android.JavaProxy;
import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.bitmappool.GlideBitmapPool;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.commons.utilities.StringUtils;
import com.greedygame.android.core.config.SdkProperties;
import com.greedygame.android.core.config.checks.PlayServicesChecker;
import com.greedygame.android.core.network.AnalyticsKeys;
import com.greedygame.android.core.network.NetworkFactory;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.campaign.ui.web.GGWebActivity;
import com.greedygame.android.core.mediation.admob.GGAdMobActivity;
import com.greedygame.android.core.mediation.facebook.GGFacebookActivity;
import com.greedygame.android.core.mediation.greedygame.GGS2SActivity;
import com.greedygame.android.core.mediation.mopub.GGMoPubActivity;
import com.greedygame.android.core.reporting.events.EventTracker;
import com.greedygame.android.core.reporting.events.ReportParam;
import com.greedygame.android.core.reporting.events.ReportValue;
import com.greedygame.android.core.ui.UiMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the `SdkProperties` listener; it is registered only after the agent is built and
 * the game id is confirmed.
 */
public class GreedyGameImpl implements GreedyGameProxy, SdkProperties.PropertiesListener {

    private static final String TAG = "GreImpl";

    /**
     * Stays null until every `init` check passes, and is set back to null when the game id is
     * empty, so a later `init` can try again.
     */
    private Agent agent;
    /**
     * Held weakly so this object does not keep the activity alive; `get()` can return null once
     * the activity is collected.
     */
    private WeakReference<Activity> activityRef;
    private AdOptions adOptions;
    private CampaignStateListener campaignStateListener;

    /**
     * Set to true only by `checkManifestActivities` and never reset, so they reflect every scan
     * made so far.
     */
    private boolean admobActivityDeclared = false;
    private boolean mopubActivityDeclared = false;
    private boolean facebookActivityDeclared = false;

    private boolean webActivityDeclared = false;
    private boolean s2sActivityDeclared = false;
    /**
     * Filled with the web and S2S activity names, minus those found in the manifest; used to build
     * the error message in `init`.
     */
    private List<String> missingActivities;
    /**
     * Passed to the agent builder only when `init` builds the agent, so options must be set before
     * a successful `init` to take effect.
     */
    private PrivacyOptions privacyOptions = new PrivacyOptions();

    /**
     * Bound to the main looper so error callbacks from `init` run on the main thread whatever
     * thread calls `init`.
     */
    private Handler mainHandler;

    public GreedyGameImpl(Activity activity, AdOptions options) {
        activityRef = new WeakReference<>(activity);
        adOptions = options;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public Activity getActivity() {
        return activityRef.get();
    }


    @Override
    public void onPropertiesPrepared() {
        Logger.d(TAG, "SDK properties prepared");
        // Only reached after `init` registers this object, which happens after `agent` is
        // assigned, so `agent` is not null here.
        agent.getCampaignManager().startCampaignDetection();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public synchronized void init() {

        // Check if given activity is proper
        Activity activity = activityRef.get();
        if (activity == null) {
            Logger.d(TAG, "[ERROR] Activity while initializing");
            return;
        }

        // The engine values are written to the static `SdkProperties` fields before any check, so
        // even a failed `init` leaves them set; an empty engine becomes "android_native".
        SdkProperties.gameEngine = adOptions.getGameEngine();
        SdkProperties.engineVersion = adOptions.getEngineVersion();
        if(TextUtils.isEmpty(SdkProperties.gameEngine)) {
            SdkProperties.gameEngine = "android_native";
        }

        // The error is posted rather than delivered directly, and the listener is removed after
        // being told, so it hears of this failure once. `JavaProxy.onError` can throw
        // `UnsatisfiedLinkError` when its native side is not linked; that case is logged instead
        // of crashing.
        if(adOptions.getAdUnitList().isEmpty()) {
            Logger.e(TAG, "GreedyGame SDK cannot be initialized without adding AdUnits");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if(campaignStateListener != null) {
                        campaignStateListener.onError("GreedyGame SDK cannot be initialized without adding AdUnits");
                        removeCampaignStateListener(campaignStateListener);
                    }
                    try {
                        JavaProxy.onError("GreedyGame SDK cannot be initialized without adding AdUnits");
                    } catch (UnsatisfiedLinkError e) {
                        Logger.e(TAG, "onError method not available.\n" + e.getLocalizedMessage());
                    }

                }
            });
            return;
        }

        // The `@RequiresApi` annotation does not stop calls on older devices, so the level is
        // checked at runtime. Below API 17 (JELLY_BEAN_MR1), the listener and proxy are told, the
        // network layer is initialized and an error event is tracked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Logger.e(TAG, "GreedyGame SDK cannot be initialized with an android SDK version less than 17. Current version is " + Build.VERSION.SDK_INT);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(campaignStateListener != null) {
                        campaignStateListener.onError("GreedyGame SDK cannot be initialized with an android SDK version less than 17.");
                        removeCampaignStateListener(campaignStateListener);
                    }
                    try {
                        JavaProxy.onError("GreedyGame SDK cannot be initialized with an android SDK version less than 17.");
                    } catch (UnsatisfiedLinkError e) {
                        Logger.e(TAG, "onError method not available.\n" + e.getLocalizedMessage());
                    }

                }
            });
            // The network factory is initialized before the event tracker is used here, because no
            // agent has been built on this path.
            NetworkFactory.getInstance().init(activity.getApplicationContext());
            ReportParam param = new ReportParam("error", ReportValue.of("GreedyGame SDK cannot be initialized with an android SDK version less than 17."));
            EventTracker.getInstance().trackEvent(AnalyticsKeys.AnalyticsEvent.CAMPAIGN_ERROR, param);
            return;
        }

        // Check if admob mediation is enabled and play services are supported
        if (adOptions.isAdmobEnabled && !PlayServicesChecker.isSupported(activity.getApplicationContext())) {
            Logger.e(TAG, "Admob mediation is activated but required minimum play services not available. So GreedyGame SDK will not be initialized");
            Logger.e(TAG, "Use minimum play services version supported or disable Admob");
            return;
        }

        // A repeat `init` after success does not rebuild anything; it starts a refresh, which is
        // still subject to the refresh controller.
        if (agent != null) {
            Logger.i(TAG, "GreedyGame Already initialized. Calling startEventRefresh to refresh campaign.");
            startEventRefresh();
            return;
        }
        // Taken before the manifest scan and the agent build, so the stored `INIT_TIMESTAMP` marks
        // the start of that work.
        long initTime = System.currentTimeMillis();

        // Store activity reference
        activityRef = new WeakReference<>(activity);

        // Check which required activities are declared in the manifest
        checkManifestActivities();
        // Only the first failing check is reported, in the order AdMob, Facebook, MoPub, then
        // web/S2S. The AdMob message uses the full class name; the others use the simple name.
        String message;
        if (adOptions.isAdmobEnabled && !admobActivityDeclared) {
            message = GGAdMobActivity.class.getName() + " not declared in game Manifest";
            NetworkFactory.getInstance().init(activity.getApplicationContext());
            ReportParam param = new ReportParam("error", ReportValue.of(message));
            EventTracker.getInstance().trackEvent(AnalyticsKeys.AnalyticsEvent.CAMPAIGN_ERROR, param);
            Logger.e(TAG, message);
            return;
        } else if (adOptions.isFacebookEnabled && !facebookActivityDeclared) {
            message = GGFacebookActivity.class.getSimpleName() + " not declared in game manifest";
            NetworkFactory.getInstance().init(activity.getApplicationContext());
            ReportParam param = new ReportParam("error", ReportValue.of(message));
            EventTracker.getInstance().trackEvent(AnalyticsKeys.AnalyticsEvent.CAMPAIGN_ERROR, param);

            Logger.e(TAG, message);
            return;
        } else if (adOptions.isMopubEnabled && !mopubActivityDeclared) {
            message = GGMoPubActivity.class.getSimpleName() + " not declared in game manifest";
            NetworkFactory.getInstance().init(activity.getApplicationContext());
            ReportParam param = new ReportParam("error", ReportValue.of(message));
            EventTracker.getInstance().trackEvent(AnalyticsKeys.AnalyticsEvent.CAMPAIGN_ERROR, param);

            Logger.e(TAG, message);
            return;
        } else if (!webActivityDeclared || !s2sActivityDeclared) {

            // Each missing name is followed by a comma; with both missing the message reads "<web
            // name>,<s2s name>,not declared in Game Manifest".
            message = "";
            for (int i = 0; i < missingActivities.size(); i++) {
                message = message + missingActivities.get(i) + ",";
            }
            message += "not declared in Game Manifest";
            NetworkFactory.getInstance().init(activity.getApplicationContext());
            ReportParam param = new ReportParam("error", ReportValue.of(message));
            EventTracker.getInstance().trackEvent(AnalyticsKeys.AnalyticsEvent.CAMPAIGN_ERROR, param);

            Logger.e(TAG, message);
            return;
        }

        // Build the agent with the activity, ad options and privacy options
        agent = new AgentBuilder().withActivity(activity).withAdOptions(adOptions).withPrivacyOptions(privacyOptions).build();

        EventTracker.getInstance().setValue(EventTracker.EventType.INIT_TIMESTAMP, ReportValue.of(initTime));

        // Re-registers any listener stored before `init` with the new agent's campaign manager,
        // which did not exist when the listener was first set.
        setCampaignStateListener(campaignStateListener);
        String gameId = agent.getSdkProperties().getGameId();
        // This failure notifies the listener directly on the calling thread, and `agent` is
        // cleared so the other methods keep treating the SDK as uninitialized.
        if (TextUtils.isEmpty(gameId)) {
            Logger.e(TAG, "GreedyGame SDK cannot work without the GameId. Please provide the Game id as greedygame_profile in strings.xml");
            if (campaignStateListener != null) {
                campaignStateListener.onError("GreedyGame SDK cannot work without the GameId. Please provide the Game id as greedygame_profile in strings.xml");
            }
            agent = null;
            return;
        } else {
            Logger.i(TAG, "Initializing GreedyGameAgent with Game id: " + gameId + " with SDK Version: " + SdkProperties.getInstance().getSdkVersion());
        }

        // From here on, `onPropertiesPrepared` starts campaign detection once the properties are
        // ready.
        agent.getSdkProperties().setPropertiesListener(this);


        // Store timestamp for sdk Init
        EventTracker.getInstance().setValue(EventTracker.EventType.INIT_TIMESTAMP, ReportValue.of(initTime));
        // The stored listener is first removed from the campaign manager and then added again, so
        // it stays registered once.
        setCampaignStateListener(campaignStateListener);
        // Log which mediation networks are enabled
        if (adOptions.isAdmobEnabled) {
            Logger.i(TAG, "Admob Mediation enabled");
        } else {
            Logger.i(TAG, "Admob Mediation not enabled");
        }

        if (adOptions.isFacebookEnabled) {
            Logger.i(TAG, "Facebook Mediation enabled");
        } else {
            Logger.i(TAG, "Facebook Mediation not enabled");
        }

        if (adOptions.isMopubEnabled) {
            Logger.i(TAG, "Mopub Mediation enabled");
        } else {
            Logger.i(TAG, "Mopub Mediation not enabled");
        }

        // Sets up the bitmap pool with a limit of 10 * 1024 * 1024 = 10485760.
        GlideBitmapPool.initialize(10 * 1024 * 1024);
    }

    @Override
    public void showFloat(Activity activity, String unit) {
        Logger.i(TAG, "Show Float unit: " + unit);
        if (agent != null) {
            UiMessage.log("Show Float: " + unit);
            agent.getFloatManager().showFloat(activity, unit);
        } else {
            Logger.e(TAG, "GreedyGame SDK has to be initialized before calling show float ");
        }
    }

    @Override
    public void removeFloat(String unit) {
        Logger.i(TAG, "Remove Float unit: " + unit);
        if (agent != null) {
            UiMessage.log("Remove Float: " + unit);
            agent.getFloatManager().removeFloat(unit);
        } else {
            Logger.e(TAG, "GreedyGame SDK has to be initialized before calling remove float");
        }
    }

    @Override
    public void removeAllFloat() {
        Logger.i(TAG, "Remove All Float unit");
        if (agent != null) {
            UiMessage.log("Remove All Float");
            agent.getFloatManager().removeAllFloats();
        } else {
            Logger.e(TAG, "GreedyGame SDK has to be initialized before calling remove all float");
        }
    }

    @Override
    public void showUII(String unit) {
        Logger.i(TAG, "Show Uii: " + unit);
        if (agent != null) {
            UiMessage.log("Show UII: " + unit);
            agent.getUiiManager().showUii(unit);
        } else {
            Logger.e(TAG, "GreedyGame SDK has to be initialized before calling show UII");
        }
    }

    @Override
    public String getPath(String k) {
        Logger.i(TAG, "GetPath for unit: " + k);
        // Before `init` succeeds, returns an empty string rather than null, and nothing is logged
        // to the UI message log.
        if (agent == null) {
            return "";
        } else {
            UiMessage.log(k + " path requested");
            return agent.getCampaignManager().getPath(k);
        }
    }

    @Override
    public String getSDKVersion() {
        Logger.i(TAG, "Get SDk Version");

        // Also returns an empty string before `init` succeeds, even though the version comes from
        // the SDK properties.
        return agent == null ? "" : agent.getSdkProperties().getSdkVersion();
    }

    @Override
    public boolean isCampaignAvailable() {
        // Always false before `init` succeeds, because the && short-circuits before reaching the
        // campaign manager.
        boolean isAvailable = agent != null && agent.getCampaignManager().isCampaignAvailable();
        Logger.i(TAG, "Is campaign available: " + isAvailable);
        return isAvailable;
    }

    @Override
    public void setCampaignStateListener(CampaignStateListener listener) {
        Logger.i(TAG, "Set Campaign state listener");
        // Any earlier listener and the given listener are removed before it is added, so setting
        // the same listener again does not register it twice.
        if (this.campaignStateListener != null) {
            removeCampaignStateListener(this.campaignStateListener);
        }
        removeCampaignStateListener(listener);
        this.campaignStateListener = listener;
        // Before `init` the listener is only stored; `init` adds it to the campaign manager once
        // the agent exists.
        if (agent != null) {
            agent.getCampaignManager().addCampaignStateListener(listener);
        }
    }

    @Override
    public void removeCampaignStateListener(CampaignStateListener listener) {
        Logger.i(TAG, "Remove Campaign state listener");
        // Clears the stored listener whichever listener is passed in, then asks the campaign
        // manager to drop the given one.
        this.campaignStateListener = null;
        if (agent != null) {
            agent.getCampaignManager().removeCampaignStateListener(listener);
        }
    }

    @Override
    public synchronized void startEventRefresh() {
        Logger.i(TAG, "Refresh initiated by event");
        if (agent == null) {
            Logger.e(TAG, "GreedyGameAgent has to be initialized before calling refresh");
            return;
        }

        // The refresh controller decides whether enough has happened since the last campaign; when
        // refused, nothing is reset and detection does not start.
        if (agent.getRefreshController().canRefresh()) {
            long initTime = System.currentTimeMillis();
            // Store timestamp for sdk Init
            EventTracker.getInstance().setValue(EventTracker.EventType.INIT_TIMESTAMP, ReportValue.of(initTime));

            // Display metrics are saved again before detection, so a refresh uses the activity's
            // current display.
            if(activityRef != null)
            DisplayHelper.saveMetrics(activityRef.get());

            // Start campaign detection
            agent.getCampaignManager().startCampaignDetection();

        } else {
            UiMessage.log("Called refresh too early");
            Logger.i(TAG, "GreedyGameAgent not yet ready for refresh");
        }


    }

    @Override
    public void sendCrash(Throwable error, boolean isHandled) {
        // Three guards run in order: agent built, static crash reporter present, and a non-null
        // error. The reporter also receives the last package name of this class.
        if (agent == null) {
            Logger.e(TAG, "GreedyGameAgent has to be initialized");
            return;
        }

        if (Agent.getCrashReporter() == null) {
            Logger.d(TAG, "[ERROR] Logger not initialized ");
            return;
        }

        if (error == null) {
            Logger.d(TAG, "[ERROR] Received null throwable");
            return;
        }

        Agent.getCrashReporter().report(error, isHandled, StringUtils.getLastPackageName(this), null);
    }

    @Override
    public void sendCrash(String error, boolean isHandled) {
        if (agent == null) {
            Logger.e(TAG, "GreedyGameAgent has to be initialized");
            return;
        }

        if (Agent.getCrashReporter() == null) {
            Logger.d(TAG, "[ERROR] Logger not initialized ");
            return;
        }

        // Null and empty strings are both rejected here, and the log message reads the same as in
        // the throwable overload.
        if (TextUtils.isEmpty(error)) {
            Logger.d(TAG, "[ERROR] Received null throwable");
            return;
        }

        Agent.getCrashReporter().report(error, isHandled, StringUtils.getLastPackageName(this), null);
    }

    /**
     * Checks the app's declared activities against the SDK's activity classes. Web and S2S are
     * required; a mediation activity counts as found only if its network is enabled. If the
     * package lookup fails, the exception is logged and both required names stay in
     * `missingActivities`, so `init` then reports them missing.
     */
    private void checkManifestActivities() {
        missingActivities = new ArrayList<>();
        // Reads the weak reference again; `init` has just confirmed it was not null and is still
        // holding a local reference to the activity.
        Context context = activityRef.get();

        // Get all manifest activities
        PackageManager pm = context.getPackageManager();
        String packageName = activityRef.get().getPackageName();
        int flags = PackageManager.GET_ACTIVITIES;
        PackageInfo packageInfo;
        String admobActivityName = GGAdMobActivity.class.getName();
        String fbActivityName = GGFacebookActivity.class.getName();
        String mopubActivityName = GGMoPubActivity.class.getName();
        String ggS2sActivityName = GGS2SActivity.class.getName();
        String ggWebActivityName = GGWebActivity.class.getName();
        // Both required names start as missing and are removed as each one is found.
        missingActivities.add(ggWebActivityName);
        missingActivities.add(ggS2sActivityName);
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
            // The loop variable hides the `activityRef` field, so inside the loop the name means
            // the manifest `ActivityInfo`, not the stored activity.
            for (ActivityInfo activityRef : packageInfo.activities) {

                // Check if campaign module activity is declared in Manifest
                if (activityRef.name.equals(ggWebActivityName)) {
                    webActivityDeclared = true;
                    missingActivities.remove(ggWebActivityName);
                }

                if (activityRef.name.equals(ggS2sActivityName)) {
                    s2sActivityDeclared = true;
                    missingActivities.remove(ggS2sActivityName);
                }

                // Check if mediation modules activities are defined
                if (adOptions.isAdmobEnabled && activityRef.name.equals(admobActivityName)) {
                    admobActivityDeclared = true;
                }

                if (adOptions.isFacebookEnabled && activityRef.name.equals(fbActivityName)) {
                    facebookActivityDeclared = true;
                }

                if (adOptions.isMopubEnabled && activityRef.name.equals(mopubActivityName)) {
                    mopubActivityDeclared = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e.getMessage());
        }
    }


    @Override
    public void setPrivacyOptions(PrivacyOptions options) {
        // Replaces the options used by the next agent build; an agent already built keeps the
        // options it was given.
        privacyOptions = options;
    }
}
