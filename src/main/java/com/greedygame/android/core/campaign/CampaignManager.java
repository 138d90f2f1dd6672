/*
 * Runs the life cycle of one ad campaign at a time. An init request yields a campaign, which is
 * cut down to the configured ad units and then routed either to asset download or to a mediator.
 * The result is then announced as available or unavailable to weakly held listeners and a native
 * proxy on the main thread. One shared instance holds the current and pending campaigns, the state
 * and the mediators, and configure must run first because it creates the asset cache and the
 * main-thread handler. While callers hold locks from takeLock, an outcome is parked in the waiting
 * fields, and releaseLock replays it when the count returns to zero.
 */
package com.greedygame.android.core.campaign;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.greedygame.android.JavaProxy;
import com.greedygame.android.a.a.RequestException;
import com.greedygame.android.agent.AdOptions;
import com.greedygame.android.agent.PrivacyOptions;
import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.commons.utilities.FileUtils;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.ui.UiMessage;
import com.greedygame.android.core.storage.Storage;
import com.greedygame.android.core.network.AnalyticsKeys;
import com.greedygame.android.core.network.NetworkFactory;
import com.greedygame.android.core.network.requests.InitRequest;
import com.greedygame.android.core.network.requests.InitRequestListener;
import com.greedygame.android.core.campaign.beacon.BeaconManager;
import com.greedygame.android.core.campaign.mediated.CampaignLoadListener;
import com.greedygame.android.core.mediation.MediationAd;
import com.greedygame.android.core.mediation.MediationListener;
import com.greedygame.android.core.mediation.Mediator;
import com.greedygame.android.core.mediation.admob.AdmobMediator;
import com.greedygame.android.core.mediation.facebook.FacebookMediator;
import com.greedygame.android.core.mediation.greedygame.GreedyGameMediator;
import com.greedygame.android.core.mediation.mopub.MopubMediator;
import com.greedygame.android.core.reporting.events.EventTracker;
import com.greedygame.android.core.reporting.events.ReportParam;
import com.greedygame.android.core.reporting.events.ReportValue;
import com.greedygame.android.core.reporting.events.Reporter;
import com.greedygame.android.imageprocessing.TemplatesManager;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the download, mediation and template callback interfaces, so the asset cache, each
 * mediator and the template bridge all report back into this one instance, and those callbacks are
 * what move the campaign state forward.
 */
public class CampaignManager implements AssetCache.DownloadListener, MediationListener, TemplatesManager.TemplateListener {


  /**
   * Set by configure and used for toasts, shared preferences and mediator construction; it stays
   * null until configure runs.
   */
  private Context context;
  private Storage storage;
  /**
   * Holds the BeaconManager passed through the builder. After each promotion it gets onBeacons or
   * onBeaconsEmpty, and it may be null, so every use is guarded.
   */
  private BeaconListener beaconManager = null;
  /**
   * Weak references keep this singleton from holding listeners alive. The copy-on-write list lets
   * the posted runnables iterate while other threads add or remove entries.
   */
  private List<WeakReference<CampaignStateListener>> stateListeners = new CopyOnWriteArrayList<>();
  private Reporter reporter;
  private AdOptions adOptions;
  private PrivacyOptions privacyOptions;
  /**
   * pendingCampaign is the one being downloaded or mediated. It becomes currentCampaign only in
   * makeAvailable or makeUnavailable, and the public getters and getPath read currentCampaign.
   */
  private Campaign currentCampaign, pendingCampaign;
  /**
   * state covers the whole cycle and gates startCampaignDetection. lastState is written only in
   * makeAvailable and makeUnavailable, so it holds the last final outcome, never INITIALIZED,
   * FOUND or DOWNLOADING.
   */
  private CampaignState state = CampaignState.NOT_AVAILABLE, lastState = CampaignState.NOT_AVAILABLE;

  /**
   * States of a campaign
   */
  public enum CampaignState {
    /**
     * Initialized state
     */
    INITIALIZED,
    /**
     * Found campaign state
     */
    FOUND,
    /**
     * Downloading campaign state
     */
    DOWNLOADING,
    /**
     * Available campaign state
     */
    AVAILABLE,
    /**
     * Campaign not available
     */
    NOT_AVAILABLE
  }

  // Whether a download error occurred for the pending campaign
  private volatile boolean hasDownloadError = false;


  /**
   * Progress is ignored; only the success and error callbacks change state.
   */
  @Override
  public void onDownloadProgress(String campaignSessionId, int total, int progress) {

  }

  @Override
  public void onDownloadSuccess(String campaignSessionId) {
    Logger.d("CmpMngr", "Download of campaign success: with sessionID" + campaignSessionId);
    // Success counts only for the pending session and only while DOWNLOADING: both ids must be
    // non-empty and equal, or both empty. For example, if a new init replaced the pending session
    // "a" with "b", a late success for "a" falls to the else branch and changes nothing.
    if (((!TextUtils.isEmpty(campaignSessionId) && !TextUtils.isEmpty(pendingCampaign.getRandom()) &&
        pendingCampaign.getRandom().equals(campaignSessionId)) ||
        (TextUtils.isEmpty(pendingCampaign.getRandom()) && TextUtils.isEmpty(campaignSessionId))) &&
        state.equals(CampaignState.DOWNLOADING)) {


      // Copies each cached local URI onto its asset, so getPath can later hand out a file path
      // instead of the remote URL.
      for (Asset asset : pendingCampaign.getAssets()) {

        URL url = asset.getUnitData().getUrl();

        // An empty cached URI string is treated as not cached; that asset keeps whatever URI it
        // had before, which may be null.
        if(url != null && !assetManager.getCachedUri(url.toString()).toString().isEmpty()) {

          asset.setUri(assetManager.getCachedUri(asset.getUnitData().getUrl().toString()));
        }
      }
      // May only park the result if a lock is held; see tryMakeAvailable.
      tryMakeAvailable();
    }
    else {
      Logger.d("CmpMngr", "DownloadSuccess returned for an earlier campaign session id. Campaign Available check not performed.");
    }
  }

  @Override
  public void onDownloadError(String campaignSessionId, String type, @NonNull String reason) {
    // The report always carries an error param, using a fixed text when the reason is empty, plus
    // the unit_id param added below.
    List<ReportParam> reportParams = new ArrayList<>();
    if(!TextUtils.isEmpty(reason)) {
      reportParams.add(new ReportParam("error", ReportValue.of(reason)));
      Logger.d("CmpMngr", "[ERROR] VolleyError while downloading the campaign " + reason);
    }
    else {
      reportParams.add(new ReportParam("error", ReportValue.of("Not able to download with null error")));
      Logger.d("CmpMngr", "[ERROR] VolleyError while downloading the campaign with null error");
    }
    // The second callback argument is matched against each asset URL string to find the failing
    // unit; pushedUnitId stays empty when none matches.
    String pushedUnitId = "";
    for (Asset asset : pendingCampaign.getAssets()) {
      if(type.equals(asset.getUnitData().getUrl().toString())) {
        pushedUnitId = asset.getUnitData().getUnitId();
        break;
      }
    }
    ReportValue value = ReportValue.of(pushedUnitId);
    reportParams.add(new ReportParam("unit_id", value));

    // Stricter than the success check: an empty session id never matches here. FOUND is accepted
    // as well as DOWNLOADING. Any other case is logged and ignored, so errors from a replaced
    // session cannot mark the new pending campaign unavailable.
    if((!TextUtils.isEmpty(campaignSessionId) && !TextUtils.isEmpty(pendingCampaign.getRandom()) &&
        pendingCampaign.getRandom().equals(campaignSessionId)) &&
        (state.equals(CampaignState.FOUND) || state.equals(CampaignState.DOWNLOADING))) {
      Logger.d("CmpMngr", "DownloadError in the same campaign session. So moving on with campaign unavailable.");
      dispatchUnavailable(reason, reportParams);

    }
    else {
      Logger.d("CmpMngr", "DownloadError from a different campaign session. So not giving unavailable callback.");
    }
    // Set whether or not the session matched; onCampaignReceived clears it for the next campaign.
    if (!hasDownloadError) hasDownloadError = true;
  }



  /**
   * Listener for unit availability
   */
  private LoadListener unitListener;

  /**
   * Builder class for creating a new CampaignManager
   */
  public static class CampaignManagerBuilder {
    private Storage storage;
    private NetworkFactory networkFactory;
    private Context context;
    /**
     * Despite the field name, this is the BeaconManager that configure installs as the manager's
     * beacon listener.
     */
    private BeaconManager campaignSource;

    private Reporter reporter;
    private AdOptions adOptions;
    private PrivacyOptions privacyOptions;

    /**
     * Create a new CampaignManagerBuilderInstance
     *
     * @param context Application context
     */
    public CampaignManagerBuilder(Context context) {

      this.context = context;
    }

    /**
     * Set the storage to use for the manager
     *
     * @param storage The storage object
     */
    public CampaignManagerBuilder setStorage(Storage storage) {

      this.storage = storage;
      return this;
    }

    /**
     * Set the beacon manager that receives the campaign beacons
     *
     * @param campaignSource The beacon manager
     */
    public CampaignManagerBuilder setCampaignSource(BeaconManager campaignSource) {

      this.campaignSource = campaignSource;
      return this;
    }

    /**
     * Set the network factory
     *
     * @param networkFactory NetworkFactory instance to use
     */
    public CampaignManagerBuilder setNetworkFactory(NetworkFactory networkFactory) {

      this.networkFactory = networkFactory;
      return this;
    }

    /**
     * Set the {@link Reporter} that can be used to track events
     *
     * @param reporter Reporter to use
     */
    public CampaignManagerBuilder setReporter(Reporter reporter) {

      this.reporter = reporter;
      return this;
    }

    /**
     * Set the {@link AdOptions} for enabling mediation
     *
     * @param adOptions AdOptions to use
     */
    public CampaignManagerBuilder setAdOptions(AdOptions adOptions) {

      this.adOptions = adOptions;
      return this;
    }

    /**
     * Set the PrivacyOptions to use
     *
     * @param privacyOptions The privacyoptions to use
     */
    public CampaignManagerBuilder setPrivacyOptions(PrivacyOptions privacyOptions) {

      this.privacyOptions = privacyOptions;
      return this;
    }

    /**
     * Create a new instance of {@link CampaignManager}
     *
     * @return CampaignManager
     */
    public CampaignManager build() {

      // Missing dependencies are only logged. The singleton is still configured, and a null field
      // shows up later wherever it is dereferenced, such as adOptions in startCampaignDetection or
      // storage in deleteOldCampaigns.
      if (context == null || storage == null || networkFactory == null || adOptions == null)
        Logger.d("CmpMngr", "[ERROR] Need all the objects to create the CampaignManager");
      // build returns the shared instance, so every build reconfigures that same object rather
      // than creating a new manager.
      CampaignManager manager = CampaignManager.getInstance();
      manager.configure(this);
      return manager;
    }


  }

  // region Singleton Implementation
  private static class CampaignManagerHolder {
    /**
     * Holder idiom: the JVM creates the instance lazily and thread-safely on the first getInstance
     * call.
     */
    private static final CampaignManager instance = new CampaignManager();
  }

  /**
   * Get the singleton instance of <code>CampaignManager</code> class
   *
   * @return the singleton instance of the class
   */
  public static CampaignManager getInstance() {

    return CampaignManagerHolder.instance;
  }

  /**
   * Private so the holder's instance is the only one; every field set by configure stays null
   * until configure is called.
   */
  private CampaignManager() {

  }

  // endregion

  // region Initialisation

  /**
   * Configure the CampaignManager
   *
   * @param builder The builder class to use for configuring
   */
  public void configure(CampaignManagerBuilder builder) {

    this.context = builder.context;
    this.storage = builder.storage;

    this.beaconManager = builder.campaignSource;

    this.reporter = builder.reporter;
    this.adOptions = builder.adOptions;
    this.privacyOptions = builder.privacyOptions;

    // A fresh AssetCache is built on each configure, rooted at the relative "greedygame/"
    // directory, replacing any previous cache.
    this.assetManager = new AssetCache.AssetDownloaderBuilder()
            .setBaseDir(getBaseDir())
            .build();
    // Every listener and JavaProxy callback is posted through this handler, so it runs on the main
    // thread after the synchronized state change returns.
    this.mainHandler = new Handler(Looper.getMainLooper());
  }


  /**
   * Initialise the CampaignManager and send the init campaign request.
   */

  public synchronized void startCampaignDetection() {

    // A new request starts only from AVAILABLE or NOT_AVAILABLE, including the initial
    // NOT_AVAILABLE. Calls made while a cycle is INITIALIZED, FOUND or DOWNLOADING are ignored.
    if (state != CampaignState.INITIALIZED && state != CampaignState.FOUND && state != CampaignState.DOWNLOADING) {

      // Runs on every detection start that passes the guard while a callback is set, before the
      // request is sent.
      if(initCallback != null)
        initCallback.onReady();
      InitRequest request = new InitRequest(new InitRequestListener() {
        @Override
        public void onSuccess(String campaignSessionId) {
          Logger.d("CmpMngr", "Init success");
          // Both outcomes funnel into onCampaignReceived, which decides the next state.
          onCampaignReceived(new Campaign(campaignSessionId));
        }

        @Override
        public void onError(RequestException error) {
          Logger.d("CmpMngr", "[ERROR] Init request failed");
          // A failed request feeds an empty session id through the same path as success and also
          // records a CAMPAIGN_ERROR event with the error message.
          onCampaignReceived(new Campaign(""));
          String errorMessage = "Init request failed with volley error : " + error.getMessage();
          ReportParam param = new ReportParam("error", ReportValue.of(errorMessage));
          EventTracker.getInstance().track(AnalyticsKeys.AnalyticsEvent.CAMPAIGN_ERROR, param);
        }
      });

      // The server is asked only for the ad units configured in adOptions; filterUnits enforces
      // the same list again on the response.
      request.setAdUnitList(adOptions.getAdUnitList());
      // State is set before send, so a second call is rejected by the guard even if the response
      // arrives quickly.
      state = CampaignState.INITIALIZED;
      request.send();
    }
  }
  // endregion

  // region Campaign States

  private synchronized void notifyFound() {
    // Set status to campaign found
    state = CampaignState.FOUND;

    // FOUND is set before any announcement; the UI message and log use the pending campaign's id,
    // because currentCampaign has not been replaced yet.
    UiMessage.show("Campaign Found: " + pendingCampaign.getCampaignId());
    long timeStamp = System.currentTimeMillis();
    // Records when the campaign was found, next to the available timestamp written in
    // makeAvailable.
    reporter.report(EventTracker.EventType.CAMPAIGN_FOUND_TIMESTAMP, ReportValue.of(timeStamp));
    // Call the listeners if present
    if (stateListeners != null) {

      // If debugging enabled, show appropriate message

      Logger.i("CmpMngr", "Campaign " + pendingCampaign.getCampaignId() + " found.");
      // The debug toast appears only under the conditions in shouldShowDebugToast.
      if(shouldShowDebugToast()) {
        Toast.makeText(context, "Campaign " + pendingCampaign.getCampaignId() + " found", Toast.LENGTH_SHORT).show();
      }

      // Listener and proxy calls are deferred to the main thread, so they run after this
      // synchronized method has already set FOUND.
      mainHandler.post(new Runnable() {
        @Override
        public void run() {

          // Iterates over a snapshot; references whose listener has been collected are skipped.
          for (WeakReference<CampaignStateListener> listener : new ArrayList<>(stateListeners)) {

            if (listener.get() != null)
              listener.get().onFound();
          }
          // Calls the native proxy; an UnsatisfiedLinkError, thrown when no native counterpart is
          // linked, is logged rather than propagated.
          try {
            JavaProxy.onFound();
          }
          catch (UnsatisfiedLinkError e){
            Logger.d("CmpMngr", "[ERROR] " + "onFound method not available.");
          }
        }
      });

    }
  }

  /**
   * Does nothing once NOT_AVAILABLE. Repeated failures for one campaign, such as several asset
   * download errors, therefore produce only one unavailable transition and one report.
   */
  private void dispatchUnavailable(@NonNull String reason, List<ReportParam> params) {

    if (state != CampaignState.NOT_AVAILABLE) {

      // While a lock is held, the unavailable result is stored together with its reason and
      // params, for releaseLock to replay.
      if (!isLockFree()) {
        Logger.d("CmpMngr", "Waiting updated");
        waitingCampaign = pendingCampaign;
        waitingState = CampaignState.NOT_AVAILABLE;
        waitingReason = reason;
        waitingParams = params;
      }
      else {
        // Order matters: promote and report first, then push beacons for the newly current
        // campaign, then clear any parked outcome so releaseLock has nothing stale to replay.
        makeUnavailable(reason,params);
        updateBeacons();
        releaseWait();
      }
    }
  }

  /**
   * The AVAILABLE check keeps a second success from announcing again. When locked, only the state
   * and campaign are parked, and a later outcome overwrites waitingState, so releaseLock replays
   * only the most recent one.
   */
  private synchronized void tryMakeAvailable() {
    if (state == CampaignState.AVAILABLE) {
      Logger.d("CmpMngr", "Campaign already active.");

    } else if (!isLockFree()) {
      Logger.d("CmpMngr", "Waiting updated");
      waitingCampaign = pendingCampaign;
      waitingState = CampaignState.AVAILABLE;
    } else {
      // Same promote, beacons, clear-wait order as dispatchUnavailable.
      makeAvailable();
      updateBeacons();
      releaseWait();
    }
  }

  /**
   * Clears all four waiting fields together, so a replay cannot mix the state of one outcome with
   * the reason of another.
   */
  private void releaseWait() {

    waitingCampaign = null;
    waitingState = null;
    waitingReason = null;
    waitingParams = null;
    Logger.d("CmpMngr", "Wait released");
  }

  private synchronized void makeUnavailable(@NonNull String reason, List<ReportParam> params) {
    // Create the unavailable message
    if (TextUtils.isEmpty(reason)) {
      // Falls back to a fixed reason so the unavailable report never has an empty reason.
      reason = "Unknown Campaign error";
    }
    // Update the value of current campaign
    currentCampaign = pendingCampaign;

    // A failed campaign still becomes current. The old mediator is destroyed, and the pending one,
    // possibly the mediator that just failed or null, takes its place.
    destroyMediator(currentMediator);
    currentMediator = pendingMediator;
    pendingMediator = null;

    // If the current campaign has some sessionID put it in last session
    if (!TextUtils.isEmpty(currentCampaign.getRandom())) {

      // Unlike makeAvailable, the last session id changes only when the failed campaign has a
      // non-empty one, so getSessionId keeps the previous session otherwise.
      lastSessionId = currentCampaign.getRandom();
    }

    // Report the session and campaign ids
    reporter.report(EventTracker.EventType.SESSION_ID, ReportValue.of(currentCampaign.getRandom()));
    reporter.report(EventTracker.EventType.CAMPAIGN_ID, ReportValue.of(currentCampaign.getCampaignId()));
    // lastState is updated together with state, marking this as a final outcome.
    state = CampaignState.NOT_AVAILABLE;
    lastState = state;
    if(shouldShowDebugToast()) {
      Toast.makeText(context, "No Campaign available or not able to make a campaign.", Toast.LENGTH_SHORT).show();
    }
    // The reason is appended to the caller's list itself, not a copy, and the whole list is
    // reported. With null params, the reason is sent alone.
    if(params != null) {
      params.add(new ReportParam("reason", ReportValue.of(reason)));
      reporter.report(
              AnalyticsKeys.AnalyticsEvent.CAMPAIGN_UNAVAILABLE,
              params.toArray(new ReportParam[params.size()]));
    }
    else {
      ReportParam unavailableParam = new ReportParam("reason", ReportValue.of(reason));
      reporter.report(
              AnalyticsKeys.AnalyticsEvent.CAMPAIGN_UNAVAILABLE,
              unavailableParam);
    }
    // Call the listeners if present
    if (stateListeners != null) {

      Logger.i("CmpMngr", "No Campaign available at the moment.");
      UiMessage.show("Campaign Unavailable");

      // Unavailable callbacks go to the main thread in the same way as notifyFound.
      mainHandler.post(new Runnable() {
        @Override
        public void run() {

          for (WeakReference<CampaignStateListener> listener : new ArrayList<>(stateListeners)) {

            if (listener.get() != null) listener.get().onUnavailable();
          }
          try {
            JavaProxy.onUnavailable();
          }
          catch (UnsatisfiedLinkError e){
            Logger.d("CmpMngr", "[ERROR] " + "onUnavailable method not available.");
          }
        }
      });

    }
  }

  private synchronized void makeAvailable() {

    // Set the current campaign to pending campaign
    currentCampaign = pendingCampaign;
    // Recorded even when empty, unlike makeUnavailable; the value is also persisted below.
    lastSessionId = currentCampaign.getRandom();

    // On the download path pendingMediator is null, so currentMediator becomes null and
    // getCurrentMediator returns null for that campaign.
    destroyMediator(currentMediator);
    currentMediator = pendingMediator;
    pendingMediator = null;

    // Save the session and campaign id in Shared Prefs
    SharedPrefHelper sharedPrefHelper = new SharedPrefHelper(context, "GreedyGameExposed");
    sharedPrefHelper.add("random", lastSessionId);
    sharedPrefHelper.add("campaign_id", currentCampaign.getCampaignId());

    reporter.report(EventTracker.EventType.SESSION_ID, ReportValue.of(currentCampaign.getRandom()));
    reporter.report(EventTracker.EventType.CAMPAIGN_ID, ReportValue.of(currentCampaign.getCampaignId()));

    // Set the state to available
    state = CampaignState.AVAILABLE;
    // Set before the listeners are posted, so isCampaignAvailable is already true when they run.
    lastState = state;

    UiMessage.show("Campaign Available");
    Logger.i("CmpMngr", "Campaign " + getCampaignId() + " active.");

    long timeStamp = System.currentTimeMillis();
    // Records the availability time, next to the found timestamp from notifyFound.
    reporter.report(EventTracker.EventType.CAMPAIGN_AVAILABLE_TIMESTAMP, ReportValue.of(timeStamp));
    reporter.report(AnalyticsKeys.AnalyticsEvent.CAMPAIGN_AVAILABLE);

    if(shouldShowDebugToast()) {
      // The debug toast shows the counts of float and native assets, with F and N as suffixes.
      Toast.makeText(context, currentCampaign.getCampaignId() + " active. " + currentCampaign.countFloatAssets() + "F" + currentCampaign.countNativeAssets() + "N",
          Toast.LENGTH_SHORT).show();
    }
    // Call the state listener available callback if there
    if (stateListeners != null) {

      // The runnable reads getCampaignId when it runs on the main thread, not when it is posted.
      mainHandler.post(new Runnable() {
        @Override
        public void run() {

          for (WeakReference<CampaignStateListener> listener : new ArrayList<>(stateListeners)) {

            if (listener.get() != null) listener.get()
                .onAvailable(getCampaignId());
          }
          try {
            JavaProxy.onAvailable(getCampaignId());
          }
          catch (UnsatisfiedLinkError e){
            Logger.d("CmpMngr", "[ERROR] " + "onAvailable method not available.");
          }
        }
      });
    }
  }

  private boolean isLockFree() {

    // Outcomes may be announced only while no holder has an outstanding takeLock.
    return lockCount == 0;
  }

  /**
   * Take a lock for the campaign manager. The CampaignManager will not make a new campaign available
   * when this is locked.
   * All locks must be freed by calling {@link CampaignManager#releaseLock()} when the operation is completed
   */
  public synchronized void takeLock() {
    // A counter rather than a flag, so nested holders can each take a lock; every take needs a
    // matching releaseLock.
    lockCount++;
    Logger.d("CmpMngr", "Lock taken: " + lockCount);
  }

  /**
   * Unlocks the CampaignManager, so that it can announce a new campaign.
   * If all other locks are free, the CampaignManager will announce the state of the waiting campaign.
   */
  public synchronized void releaseLock() {
    // The parked outcome is replayed only when the count reaches zero. For example, with two locks
    // held and a download finishing, the first release leaves the count at 1 and nothing happens;
    // the second calls tryMakeAvailable.
    lockCount--;
    Logger.d("CmpMngr", "Lock released: " + lockCount);
    if (isLockFree()) {
      // Replays through the normal entry points, which recheck state; dispatchUnavailable ignores
      // the replay if the state is already NOT_AVAILABLE.
      if (waitingState == CampaignState.AVAILABLE) tryMakeAvailable();
      else if (waitingState == CampaignState.NOT_AVAILABLE) dispatchUnavailable(waitingReason, waitingParams);
    }
  }

  private static void destroyMediator(Mediator paramMediator) {
    // Null-tolerant, since either mediator slot may be empty.
    if(paramMediator != null) {
      paramMediator.destroy();
    }
  }

  // endregion

  // region Setters
  private RefreshController.ReadyListener initCallback;

  /**
   * onCampaignReceived for initRequest
   *
   * @param receivedCampaign The next campaign.
   */
  public synchronized void onCampaignReceived(@NonNull Campaign receivedCampaign) {
    // Replaces the pending campaign even while an earlier one is still downloading; the session id
    // checks in the download callbacks then drop results for the replaced campaign.
    pendingCampaign = receivedCampaign;
    hasDownloadError = false;
    // Per-unit request times restart with each campaign, so getLastRequestTime returns 0 until
    // getPath is called again.
    unitTimestamps.clear();
    reporter.report(EventTracker.EventType.SESSION_ID, ReportValue.of(pendingCampaign.getRandom()));
    reporter.report(EventTracker.EventType.CAMPAIGN_ID, ReportValue.of(pendingCampaign.getCampaignId()));
    // The previous session is reported only when a campaign has already been promoted.
    if(currentCampaign != null) {
      reporter.report(EventTracker.EventType.PREVIOUS_SESSION_ID, ReportValue.of(currentCampaign.getRandom()));
    }
    // A campaign without an id is rejected before any filtering or routing.
    if(TextUtils.isEmpty(pendingCampaign.getCampaignId())) {
      Logger.d("CmpMngr", "[ERROR] Campaign received with no campaign id. Dispatching unavailable and activating beacons");
      ReportParam param = new ReportParam("error", ReportValue.of("Campaign format invalid or Campaign id not available in request"));
      List<ReportParam> list =  new ArrayList<>();
      list.add(param);
      dispatchUnavailable("campaign id invalid", list);
    }

    else {
      // Filtering happens first. If none of the configured units appear, the asset list is empty
      // and the else branch sends dispatchNoAssets.
      pendingCampaign.setAssets(filterUnits(receivedCampaign));
      Logger.d("CmpMngr", "Total number of units to be processed: " + pendingCampaign.getAssets().size());

      // Check if any assets are present and check for if all assets have loaded properly or not
      if (pendingCampaign.getAssets().size() != 0 && pendingCampaign.isAllAssetsLoaded()) {

        // Routing order: partner name "basic" downloads assets; otherwise fill type "s2s" uses the
        // server-side mediator; otherwise a mediated partner with fill type "sdk" and one of three
        // known names uses that SDK's mediator if adOptions enables it. Any other combination is
        // unavailable.
        if (pendingCampaign.getPartner() != null && "basic".equals(pendingCampaign.getPartner().getName())) {
          downloadAssets();
        } else if (pendingCampaign.getPartner() != null && !TextUtils.isEmpty(pendingCampaign.getPartner().getFillType())) {
          // "s2s" is chosen without checking isMediated or the partner name.
          if (pendingCampaign.getPartner().getFillType().equals("s2s")) {
            Logger.d("CmpMngr", "Selected Fill type: s2s");

            startS2SMediation();
          } else if (pendingCampaign.getPartner().isMediated() && pendingCampaign.getPartner().getName().equals("admob") && pendingCampaign.getPartner().getFillType().equals("sdk")) {
            Logger.d("CmpMngr", "Selected Mediation : admob adtype : sdk");
            if(adOptions.isAdmobEnabled) {
              startAdmobMediation();
            }
            else {
              Logger.d("CmpMngr", "[ERROR] Admob not enabled for Monetization");
              // Null params mean makeUnavailable reports only the reason; the same holds for the
              // other two disabled-partner branches.
              dispatchUnavailable("Partner not enabled for Monetization", null);
            }
          } else if (pendingCampaign.getPartner().isMediated() && pendingCampaign.getPartner().getName().equals("fan") && pendingCampaign.getPartner().getFillType().equals("sdk")) {
            Logger.d("CmpMngr", "Selected Mediation : facebook adtype : sdk");
            if(adOptions.isFacebookEnabled) {
              startFacebookMediation();
            }
            else {
              Logger.d("CmpMngr", "[ERROR] Facebook not enabled for Monetization");
              dispatchUnavailable("Partner not enabled for Monetization", null);
            }
          } else if (pendingCampaign.getPartner().isMediated() && pendingCampaign.getPartner().getName().equals("mopub") && pendingCampaign.getPartner().getFillType().equals("sdk")) {
            Logger.d("CmpMngr", "Selected Mediation : mopub adtype : sdk");
            if(adOptions.isMopubEnabled) {
              startMopubMediation();
            }
            else {
              Logger.d("CmpMngr", "[ERROR] MoPub not enabled for Monetization");
              dispatchUnavailable("Partner not enabled for Monetization", null);
            }
          } else {
            // Reached for a non-empty fill type that matches none of the branches above, for
            // example "sdk" with an unknown partner name.
            Logger.d("CmpMngr", "[ERROR] No valid partner or fill type received so proceeding with unavailable");
            ReportParam param = new ReportParam("error", ReportValue.of("Campaign format invalid or Campaign id not available in request"));
            List<ReportParam> list =  new ArrayList<>();
            list.add(param);
            dispatchUnavailable("partner or fill type invalid", list);
          }
        } else {
          // Reached when the partner is null, or is not "basic" and has an empty fill type.
          Logger.d("CmpMngr", "[ERROR] Campaign received with no partner json or partner name Dispatching unavailable and activating beacons");
          ReportParam param = new ReportParam("error", ReportValue.of("Campaign partner or type was empty"));
          List<ReportParam> list =  new ArrayList<>();
          list.add(param);
          dispatchUnavailable("partner config invalid", list);
        }
      } else {
        // Covers an empty list after filtering and a campaign whose assets are not all loaded;
        // dispatchNoAssets tells the two apart.
        dispatchNoAssets();
      }
    }
  }

  /**
   * Keeps campaign order and drops assets whose unit id is not configured. For example, with the
   * list [u1, u2] and assets u2, u3, the result is [u2]; a unit id listed twice still keeps its
   * asset only once.
   */
  private List<Asset> filterUnits(Campaign newCampaign) {
    List<Asset> filtered = new ArrayList<>();
    for (Asset asset : newCampaign.getAssets()) {
      boolean contains = false;
      for (String unitId : adOptions.getAdUnitList()) {
        // No early break; once contains is true it stays true for the rest of the inner loop.
        contains = unitId.equals(asset.getUnitData().getUnitId()) || contains;
      }
      if (contains) filtered.add(asset);
    }
    return filtered;
  }

  private void updateBeacons() {

    // Reads the campaign just promoted. Non-empty beacons are handed over, while null or empty
    // beacons tell the listener to clear.
    if (getCurrentCampaign().getBeacons() != null && getCurrentCampaign().getBeacons().length() != 0) {
      if (beaconManager!= null) {
        beaconManager.onBeacons(currentCampaign.getBeacons());
      }
    }
    else {
      Logger.d("CmpMngr", "No beacons found in campaign. Not activating beacons. Removing ");
      if(beaconManager != null) {
        beaconManager.onBeaconsEmpty();
      }
    }
  }

  public Asset getAdUnit(String ggUnitId) {

    // Null until a campaign has been promoted; otherwise whatever the campaign's unit lookup
    // returns.
    return currentCampaign != null ? currentCampaign.findAssetByUnitId(ggUnitId) : null;

  }

  // endregion

  // region Asset Loading

  private AssetCache assetManager;
  private Mediator currentMediator;
  private Mediator pendingMediator;


  public AssetCache getAssetManager() {
    return assetManager;
  }

  private String getBaseDir() {
    // A relative directory used as the asset cache's base.
    return "greedygame" + File.separator;
  }


  private synchronized void deleteOldCampaigns() {
    // Looks in the "greedygame" folder under the storage root.
    File newRootDir = storage.getRootDir();
    File campaignDir = new File(newRootDir, "greedygame");
    final File[] files = campaignDir.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File file, String name) {
        // Selects earlier versions of the same base campaign: names starting with the pending base
        // id but not equal, ignoring case, to the pending full id. With base "c1" and id "c1_v2",
        // "c1_v1" is deleted and "c1_v2" is kept.
        return name.startsWith(pendingCampaign.getBaseCampaignId()) && !name.equalsIgnoreCase(pendingCampaign.getCampaignId());
      }
    });
    // listFiles returns null when the folder is missing or unreadable, so that case is skipped.
    if (files != null && files.length > 0) {
      Logger.d("CmpMngr", "Found updated campaign, deleting");
      // The recursive deletes run on a separate thread so the synchronized caller is not held up
      // by file I/O.
      new Thread(new Runnable() {
        @Override
        public void run() {
          for (File oldCampaign : files) {
            FileUtils.delete(oldCampaign);
          }
        }
      }).start();
    }
  }

  // endregion

  // region Getters

  /**
   * Get the campaign id of the current campaign
   *
   * @return campaign id as string
   */
  public String getCampaignId() {

    // Empty string, not null, when no campaign has been promoted.
    return currentCampaign != null ? currentCampaign.getCampaignId() : "";
  }

  public Campaign getCurrentCampaign() {
    return this.currentCampaign;
  }

  public Campaign getPendingCampaign() {
    return this.pendingCampaign;
  }

  public String getPath(String unitId) {
    Logger.d("CmpMngr", "Get Path: " + unitId);
    // Paths are served only while AVAILABLE and for a non-empty unit id; every other call returns
    // an empty string and records no timestamp.
    if (state == CampaignState.AVAILABLE && !TextUtils.isEmpty(unitId)) {

      String path = "";
      boolean isInCampaign = false;
      for (Asset asset : currentCampaign.getAssets()) {
        if (unitId.equals(asset.getUnitData().getUnitId())) {
          isInCampaign = true;
          if (asset.getUri() != null)
            path = asset.getUri().toString();
          break;
        }
      }

      // A unit not in the current campaign returns empty without a timestamp or listener call.
      if (!isInCampaign) {
        Logger.d("CmpMngr", "Unit not available in this campaign");
        return "";
      }

      // Got the path, now tell the manager that we have loaded the assets
      if (unitListener != null) {
        unitListener.onLoadFailed(unitId);
      }
      // Recorded whenever the unit is in the campaign, even if its URI was null and the returned
      // path is empty.
      unitTimestamps.put(unitId, System.currentTimeMillis());
      Logger.d("CmpMngr", "Returning Path for the unitId: " + unitId + " - " + path);
      return path;
    }
    return "";
  }

  /**
   * Keyed by unit id, written by getPath, cleared in onCampaignReceived.
   */
  private ConcurrentHashMap<String, Long> unitTimestamps = new ConcurrentHashMap<>();

  public long getLastRequestTime(String unitId) {
    long timestamp = 0;
    if (!TextUtils.isEmpty(unitId)) {
      Long time = unitTimestamps.get(unitId);
      // Returns 0 for an empty unit id or for a unit not requested in the current cycle.
      timestamp = time == null ? 0 : time;
    }
    return timestamp;
  }

  public String getSessionId() {
    // Null until the first promotion; see makeAvailable and makeUnavailable for when it changes.
    return lastSessionId;
  }

  // endregion

  // region Listeners
  private String lastSessionId;

  /**
   * Add a CampaignStateListener to the state listeners
   *
   * @param listener A class implementing <code>CampaignStateListener</code> to listen for available and unavailable events
   */
  public synchronized void addStateListener(CampaignStateListener listener) {

    // Null listeners are ignored, and a listener already registered by identity is not added
    // twice; cleared references never match.
    if (listener == null || stateListeners == null) return;
    boolean isExist = false;
    for (int i = 0; i < stateListeners.size(); i++) {
      if (listener == stateListeners.get(i).get()) {
        isExist = true;
        break;
      }
    }
    if (!isExist) {
      WeakReference<CampaignStateListener> weakListener = new WeakReference<>(listener);
      stateListeners.add(weakListener);
    }
  }

  /**
   * Remove a known <code>CampaignStateListener</code> from the list
   *
   * @param candidate the <code>CampaignStateListener</code> to be removed
   */
  public synchronized void removeStateListener(CampaignStateListener candidate) {

    if (candidate == null || stateListeners == null) return;
    for (int i = 0; i < stateListeners.size(); i++) {
      // Matches by the referenced object, so a listener registered once is removed from its weak
      // reference.
      if (stateListeners.get(i).get() == candidate) stateListeners.remove(i);
    }
  }

  public void addCampaignStateListener(CampaignStateListener listener) {
    // Alias of addStateListener.
    addStateListener(listener);
  }

  public void removeCampaignStateListener(CampaignStateListener listener) {
    // Alias of removeStateListener.
    removeStateListener(listener);
  }

  /**
   * Register a listener for availability of a unit
   *
   * @param listener the listener to set
   */
  void setUnitListener(LoadListener listener) {

    // A null listener is ignored, so this cannot clear an existing unit listener.
    if (listener != null) {
      // Register new listener
      unitListener = listener;
    }
  }

  /**
   * Register a {@link RefreshController.ReadyListener} for the first campaign.
   *
   * @param listener The listener to set
   */
  void setInitCallback(RefreshController.ReadyListener listener) {

    // Null is accepted and turns off the callback in startCampaignDetection.
    this.initCallback = listener;
  }

  // endregion

  // region Helpers

  public boolean isCampaignAvailable() {

    // True only in AVAILABLE; FOUND and DOWNLOADING count as not available.
    return state == CampaignState.AVAILABLE;
  }

  public void onDisplayed() {
    if (unitListener != null) {
      // Forwards a display to the unit listener's loaded callback.
      unitListener.onLoaded();
    }
  }

  // endregion

  // region Internal Logic

  private void downloadAssets() {

    // Tell that campaign is found at this moment
    notifyFound();

    // Clear the old campaigns from the storage
    deleteOldCampaigns();

    // Get the assets from the current campaign
    List<Asset> assets = pendingCampaign.getAssets();
    // notifyFound has just set FOUND; DOWNLOADING now replaces it. onDownloadSuccess requires
    // DOWNLOADING, while onDownloadError accepts either.
    state = CampaignState.DOWNLOADING;

    // If assets are not zero start the downloading
    if (assets.size() > 0 && pendingCampaign.isAllAssetsLoaded() && pendingCampaign.allHaveUnitData()) {
      // Collects only the URLs that still need fetching.
      List<String> downloadAssets = new ArrayList<>();
      // Each campaign has its own relative folder named after its id, which is what
      // deleteOldCampaigns prunes across versions.
      String rootDir = pendingCampaign.getCampaignId() + File.separator;

      for (Asset asset : pendingCampaign.getAssets()) {
        String unitId = asset.getUnitData().getUnitId();

        // Units already cached in this campaign's folder are not fetched again. Only the missing
        // URLs are passed to the downloader.
        if (assetManager.isDownloaded(asset.getUnitData().getUrl().toString(), rootDir)) {
          Logger.d("CmpMngr", "Unit " + unitId + " already downloaded");
        } else {
          URL url = asset.getUnitData().getUrl();
          Logger.d("CmpMngr", "Downloading the unitId: " + unitId);
          downloadAssets.add(url.toString());
        }
      }
      // Called even when every unit was cached and the list is empty. The session id passed here
      // is what the download callbacks echo back and compare with the pending campaign.
      assetManager.download(downloadAssets, rootDir, pendingCampaign.getRandom(), this);
    } else {
      // Else dispatch the unavailable with reason assets empty
      dispatchNoAssets();
    }
  }

  private void dispatchNoAssets() {
    Logger.d("CmpMngr", "Campaign has no assets, sending Campaign Unavailable.");
    // Separates assets present but invalid from no assets at all; the reason is "assets invalid"
    // in both cases.
    List<Asset> assets = pendingCampaign.getAssets();
    List<ReportParam> paramList = new ArrayList<>();
    if(assets.size() > 0) {
      // add report params for campaign error
      ReportParam error = new ReportParam("error", ReportValue.of("Assets not valid"));
      // Uses the campaign's own error message as the unit_id value.
      ReportParam unitsList = new ReportParam("unit_id", ReportValue.of(pendingCampaign.getErrorMessage()));
      paramList.add(error);
      paramList.add(unitsList);
    }
    else {
      paramList.add(new ReportParam("error", ReportValue.of("No Assets available inside the campaign")));
    }
    dispatchUnavailable("assets invalid", paramList);
  }

  private void startAdmobMediation() {
    // Only this mediator receives the privacy flag from privacyOptions. As in each start method,
    // the mediator is stored as pending, then prepared, then fetched, and its result returns
    // through onMediationAdReady or onMediationFailed.
    pendingMediator = new AdmobMediator(context, pendingCampaign.getPartner(), privacyOptions.isGgNpa(), this);
    pendingMediator.prepare();
    pendingMediator.fetch();
  }


  private void startMopubMediation() {
    // Same pending, prepare, fetch sequence, without the privacy flag.
    pendingMediator = new MopubMediator(context, pendingCampaign.getPartner(), this);
    pendingMediator.prepare();
    pendingMediator.fetch();
  }

  private void startFacebookMediation() {
    // Same pending, prepare, fetch sequence, without the privacy flag.
    pendingMediator = new FacebookMediator(context, pendingCampaign.getPartner(), this);
    pendingMediator.prepare();
    pendingMediator.fetch();
  }

  private void startS2SMediation() {
    // Used for the "s2s" fill type; same pending, prepare, fetch sequence.
    pendingMediator = new GreedyGameMediator(context, pendingCampaign.getPartner(), this);
    pendingMediator.prepare();
    pendingMediator.fetch();
  }

  @Override
  public void onMediationAdReady(CampaignLoadListener mediatedAd) {
    // The mediated path announces FOUND here, not at fetch time, and stays FOUND until a template
    // callback runs.
    notifyFound();
    // Hands the ad and the asset cache to a TemplatesBridge with this instance as its template
    // listener; the outcome arrives through onTemplatePreparationSuccess or
    // onTemplatePreparationFailed.
    new TemplatesBridge.TemplatesBridgeBuilder(context)
        .withAssetCache(assetManager)
        .withAdAsset(mediatedAd)
        .withTemplateListener(this)
        .build();

  }

  @Override
  public void onMediationFailed(String reason) {
    // The mediator's reason is reported without extra params.
    dispatchUnavailable(reason, null);
  }

  public MediationAd getCurrentMediator() {

    // Null when no mediator is current, which includes every campaign promoted from the download
    // path.
    return currentMediator != null ? currentMediator.getAd() : null;
  }

  public String getPartnerName() {

    // Empty when no campaign or partner is present.
    return  (currentCampaign != null && currentCampaign.getPartner() != null) ? currentCampaign.getPartner().getName() : "";
  }

  public String getFillType() {

    // "invalid" rather than empty when no campaign or partner is present.
    return (currentCampaign != null && currentCampaign.getPartner() != null) ? currentCampaign.getPartner().getFillType() : "invalid";
  }

  public String getPartnerFill() {

    // Builds "name:fillType", for example "x:sdk". When both parts are empty the result is just
    // ":", which is turned back into an empty string.
    String partnerFill = "";
    if(currentCampaign != null && currentCampaign.getPartner() != null) {
      partnerFill += currentCampaign.getPartner().getName();
      partnerFill += ":";
      partnerFill += currentCampaign.getPartner().getFillType();
      if(partnerFill.equals(":")) {
        partnerFill = "";
      }
    }
    return partnerFill;
  }

  @Override
  public void onTemplatePreparationSuccess() {
    // Template success takes the same locked path to AVAILABLE as download success.
    tryMakeAvailable();
  }

  @Override
  public void onTemplatePreparationFailed(String reason) {
    // Reported without extra params, the same as a mediation failure.
    dispatchUnavailable(reason, null);
  }

  // endregion

  // region Variables

  private volatile int lockCount = 0;

  // Stores a reference to a campaign which has not been made available yet
  private Campaign waitingCampaign;
  /**
   * The outcome to replay when the last lock is released: AVAILABLE or NOT_AVAILABLE, or null when
   * nothing is parked.
   */
  private CampaignState waitingState;
  /**
   * Reason and params are set only for a parked NOT_AVAILABLE outcome.
   */
  private String waitingReason;
  private List<ReportParam> waitingParams;

  // Handler for running callbacks on UI thread
  private Handler mainHandler;

  // endregion

  public CampaignState getLastState() {
    // The last final outcome, not the in-progress state.
    return lastState;
  }

  private boolean shouldShowDebugToast(){
    // All three must hold: a context exists, debug logging is on, and the package checked below is
    // installed.
    return context != null && Logger.DEBUG && isIdFinderInstalled(context);
  }


  private boolean isIdFinderInstalled(Context context){
    PackageManager packageManager = context.getPackageManager();
    try{
      // getPackageInfo throws NameNotFoundException when the package is absent, which maps to
      // false.
      packageManager.getPackageInfo("com.greedygame.androididfinder",0);
      return true;
    }catch (PackageManager.NameNotFoundException e){
      return false;
    }
  }


}
