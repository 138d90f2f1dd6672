/*
 * Holds the SDK's shared state (application id and key, application context, consent, user and
 * analytics details) in one eagerly created instance and routes ad requests to helpers for
 * full-screen ads, in-container ads, banners and in-game assets. Each request first goes through
 * fetchAdNetworks, which checks context, connectivity, permissions and app details, loads campaign
 * config and then subscribes to GetAdNetworksTask. The list it yields is kept in adNetworks and
 * reused by later requests. The first successful fetch also starts sessions, category fetch, data
 * reporting and downloads of frame and gesture data. Event methods called back by the helpers
 * clean up the finished ad where needed and forward to AdDelegateHelper. The three-argument
 * setTellalinConfig must run before any request, since it is the only place applicationContext is
 * set.
 */
package com.tellalin.sdk;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.tellalin.TellalinAds;
import com.tellalin.igaservice.IGAServiceProvider;
import com.tellalin.igaservice.IgaServiceDefault;
import com.tellalin.sdk.iga.IgaHelper;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.AnalyticsDetails;
import com.tellalin.sdk.banners.BannerAdHelper;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.ads.AdHelper;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdVideoType;
import com.tellalin.sdk.enums.ErrorCode;
import com.tellalin.sdk.gesture.GestureManager;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.models.TellalinUserDetails;
import com.tellalin.sdk.net.DownloadFileTask;
import com.tellalin.sdk.net.GetAdNetworksTask;
import com.tellalin.sdk.notification.NotificationScheduler;
import com.tellalin.sdk.osvad.OsAdHelper;
import com.tellalin.sdk.session.NetworkTrackerEvents;
import com.tellalin.sdk.session.SessionManager;
import com.tellalin.sdk.reporting.DataReporter;
import com.tellalin.sdk.utils.AppDetailsUtils;
import com.tellalin.sdk.utils.CacheCleaner;
import com.tellalin.sdk.utils.CampaignUtils;
import com.tellalin.sdk.utils.ErrorReporter;
import com.tellalin.sdk.utils.FileUtils2;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.sdk.utils.ScreenDimensions;
import com.tellalin.sdk.utils.StringUtils2;
import com.tellalin.sdk.utils.UrlEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Keep
public final class AdManager {

    /**
     * Passed to CampaignUtils.fetchConfig; fetchAdNetworks resumes in resumeFetchAdNetworks only
     * once onConfigLoaded fires.
     */
    public interface ConfigCallback {
        void onConfigLoaded();
    }

    /**
     * Created when the class loads, so getInstance returns this same object on every call.
     */
    private static AdManager ourInstance = new AdManager();

    public static List<String> expiredOffers = new ArrayList<>();

    /**
     * Query-string form of the extra params built by setCallbackExtraParams; stays empty until a
     * non-empty map is given.
     */
    private String callbackExtraParams = "";

    public static synchronized AdManager getInstance() {
        return ourInstance;
    }

    /**
     * Both stay null until setTellalinConfig is called with an activity; while applicationContext
     * is null, every fetch fails with ERROR_INVALID_CONTEXT.
     */
    private Activity assignedActivity = null;
    private Context applicationContext = null;

    /**
     * Null until the first successful fetch; after that, fetchAdNetworks hands back this list
     * instead of requesting it again.
     */
    private List<AdNetwork> adNetworks = null;
    private String applicationId = null;
    private String securityKey = null;
    private String thirdPartyUserId = "";

    private TellalinAdViewConfig adPlayerViewConfig = new TellalinAdViewConfig();
    private TellalinUserDetails userDetails = new TellalinUserDetails();
    private AnalyticsDetails analyticsDetails = new AnalyticsDetails();

    private AdHelper adHelper = new AdHelper();
    private BannerAdHelper bannerAdsHelper = new BannerAdHelper();
    private OsAdHelper osAdsHelper = new OsAdHelper();

    private IgaHelper igaHelper = new IgaHelper();

    /**
     * Default in-game ad service; setIGAServiceProvider replaces it.
     */
    private IGAServiceProvider igaServiceProvider = new IgaServiceDefault();
    private AdDelegateHelper delegateHelper = new AdDelegateHelper();

    private GestureManager immersionEngine = new GestureManager();

    /**
     * Read after networks are fetched to decide whether categories may be fetched, and pushed to
     * cached networks by setDataAccessConsent.
     */
    private TellalinAds.ConsentInfo gdprConsentInfo = new TellalinAds.ConsentInfo();


    private AdManager() {
    }


    /**
     * Runs after the first network fetch; the URL comes from the stored config and GestureManager
     * is given the application context to set itself up.
     */
    private void downloadGestureData() {
        String url = TellalinStorage.getStore(applicationContext).getGestureDataUrl();
        immersionEngine.initGestureLibrary(applicationContext, url);

    }

    /**
     * Downloads the primary and then the secondary frame file into a folder named from the
     * application id. Each download is skipped when its file is already on disk. The secondary URL
     * is only looked at when the primary URL is non-empty.
     */
    private void downloadInterstitialFrameData(Context context) {
        try {
            String url = TellalinStorage.getStore(context).getFrameDataUrl();

            if (StringUtils2.isNotEmpty(url)) {

                String folder = FileUtils2.getFolderName(getInstance().getApplicationId());
                // The same tag is passed to isFileAvailable below, so the existence check and the
                // download use the same file name.
                String file = FileUtils2.getFileName(url, "TELLALIN");

                if (!FileUtils2.isFileAvailable(context, url, "TELLALIN")) {
                    new DownloadFileTask(context, url, file, folder, new DownloadFileTask.DownloadListener() {
                        @Override
                        public void onProgress(double ratio) {
                            // Ratio runs from 0 to 1 and the int cast truncates, so a ratio of
                            // 0.375 logs as 37%.
                            Logger.i("downloadInterstitialFrameData:  file download progress: " + ((int) (100.0 * ratio)) + "%");
                        }

                        @Override
                        public void onFailure(Object result) {
                            // The listener hands back an Object, cast to String here;
                            // onFileDownloaded and onFileFailed are plain helpers, not overrides.
                            onFileFailed((String) result);
                        }

                        public void onFileDownloaded(String result) {
                            Logger.i("downloadInterstitialFrameData file downloaded at: " + result);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            onFileDownloaded((String) result);
                        }

                        public void onFileFailed(String error) {
                            Logger.i("downloadInterstitialFrameData:  file failed to download! error: " + error);
                        }
                    }).execute();
                }

                // Reuses the folder from the primary download; this URL gets its own emptiness
                // check because it is read separately from the store.
                url = TellalinStorage.getStore(context).getSecondaryFrameDataUrl();
                file = FileUtils2.getFileName(url, "TELLALIN");

                if (StringUtils2.isNotEmpty(url) && !FileUtils2.isFileAvailable(context, url, "TELLALIN")) {
                    new DownloadFileTask(context, url, file, folder, new DownloadFileTask.DownloadListener() {
                        @Override
                        public void onProgress(double ratio) {
                            Logger.i("downloadInterstitialFrameData:  file download progress: " + ((int) (100.0 * ratio)) + "%");
                        }

                        @Override
                        public void onFailure(Object result) {
                            onFileFailed((String) result);
                        }

                        public void onFileDownloaded(String result) {
                            Logger.i("downloadInterstitialFrameData file downloaded at: " + result);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            onFileDownloaded((String) result);
                        }

                        public void onFileFailed(String error) {
                            Logger.i("downloadInterstitialFrameData:  file failed to download! error: " + error);
                        }
                    }).execute();
                }
            }

        } catch (Exception e) {
            // Any exception from the store, the file utilities or task start is logged and
            // swallowed, so the post-fetch steps that follow still run.
            Logger.printStackTrace("failed to start download: ", e);
        }
    }

    /**
     * Runs its checks in a fixed order and reports each failure once through onFailure with an
     * ErrorCode string, then returns. Context, connectivity and permissions are checked even when
     * networks are already cached, so a device that goes offline gets ERROR_NO_CONNECTION despite
     * a cached list.
     */
    private void fetchAdNetworks(final Callbacks.WithSuccessAndFailure<List<AdNetwork>, String> callback) {
        Logger.d("fetching ad networks...");

        if (applicationContext == null) {
            Logger.e("Please call setTellalinConfig.");

            callback.onFailure(ErrorCode.ERROR_INVALID_CONTEXT.toString());
            return;
        }

        if (!StringUtils2.isNetworkAvailable(applicationContext)) {
            callback.onFailure(ErrorCode.ERROR_NO_CONNECTION.toString());
            return;
        }


        if (!StringUtils2.hasPermissions(applicationContext)) {
            callback.onFailure(ErrorCode.ERROR_MISSING_PERMISSION.toString());
            return;
        }

        // Cached path: the callback runs at once, on the caller's thread, with no config load or
        // network request.
        if (adNetworks != null) {
            Logger.d("ad networks already available!");

            callback.onSuccess(adNetworks);
            return;
        }

        // The app-detail validation can be turned off globally through StringUtils2.
        if (!StringUtils2.isAppDetailCheckDisabled()) {
            if (applicationContext == null) {
                callback.onFailure(ErrorCode.ERROR_INVALID_APP_DETAIL.toString());
                return;
            }
            if (!AppDetailsUtils.isValid(applicationContext)) {
                callback.onFailure(ErrorCode.ERROR_INVALID_APP_DETAIL.toString());
                return;
            }

        }


        Logger.d("ad networks not available, requesting...");

        // prepare runs before fetchConfig; the config loads asynchronously and the flow continues
        // in the ConfigCallback.
        CampaignUtils.prepare(applicationContext);

        CampaignUtils.fetchConfig(applicationContext, new ConfigCallback() {
            @Override
            public void onConfigLoaded() {
                resumeFetchAdNetworks(callback);
            }
        });
    }


    /**
     * Starts the session only if none is running, so repeated fetches do not restart it.
     */
    private void initSession() {
        if (!SessionManager.isInitialized())
            SessionManager.start(applicationContext);
    }

    /**
     * Runs the setup that precedes a network request: screen metrics, cache cleanup, fetch
     * timestamp, campaign refresh, notification scheduling and session start, then subscribes for
     * the network list. Every request that arrives while adNetworks is still null passes through
     * here, so these steps run once per such request.
     */
    private void resumeFetchAdNetworks(final Callbacks.WithSuccessAndFailure<List<AdNetwork>, String> callback) {

        ScreenDimensions.init(applicationContext, null);
        //clean up the cache
        new CacheCleaner(applicationContext).clean();


        // Stored in milliseconds since the epoch.
        TellalinStorage.getStore(applicationContext).setLastFetchTime(System.currentTimeMillis());

        CampaignUtils.refresh(applicationContext);

        new NotificationScheduler(applicationContext).schedule();
        initSession();

        GetAdNetworksTask.AdNetworksListener listener = new GetAdNetworksTask.AdNetworksListener() {

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            // The field is set before the callback runs, so code the callback triggers that reads
            // adNetworks sees the new list.
            public void onAdNetworksFetched(List<AdNetwork> adNetworks) {
                AdManager.this.adNetworks = adNetworks;
                callback.onSuccess(adNetworks);

                // When the consent info marks data access as restricted, category fetching is
                // skipped; sessions and the init request are still sent.
                if (getInstance().getDataAccessConsent().isGDPRRestricted())
                    Logger.d("User data access restricted. Will not start category fetch!");
                else
                    SessionManager.fetchCategories(applicationContext);

                SessionManager.sendSessions(applicationContext);
                SessionManager.sendInitRequest(applicationContext);


                // Data reporting starts only when the stored config enables it.
                if (TellalinStorage.getStore(applicationContext).isDataReportingEnabled())
                    DataReporter.getInstance().start();

                downloadInterstitialFrameData(applicationContext);
                downloadGestureData();
            }

            @Override
            public void onSuccess(Object result) {
                // Unchecked cast: the task is expected to deliver a List of AdNetwork.
                onAdNetworksFetched((List<AdNetwork>) result);
            }

        };


        // Uses the application id and security key stored by setTellalinConfig.
        GetAdNetworksTask.subscribe(applicationContext, applicationId, securityKey, listener);
    }

    //region Ad Delegates
    public void adCachingCompleted(AdConfig config, double projectedReward, String currency, AdNetworkInfo info) {
        delegateHelper.onCachingCompleted(config, projectedReward, currency, info);
    }

    public void adCachingFailed(AdConfig config, String error, AdNetworkInfo info) {
        delegateHelper.onCachingFailed(config, error, info);
    }

    public void adClicked(AdConfig config) {
        delegateHelper.onClicked(config);
    }

    /**
     * Cleanup depends on the ad's video type: NONE goes to the full-screen helper and IN_FEED goes
     * to the in-container helper. Any other type gets no cleanup, but the delegate is notified in
     * every case.
     */
    public void adClosed(AdConfig config, AdNetworkInfo info) {
        if (AdVideoType.NONE == config.outStreamVideoType) {
            adHelper.finishAd(config);
            adHelper.releaseAd(config);
        } else if (AdVideoType.IN_FEED == config.outStreamVideoType) {
            osAdsHelper.finishAd(config);
            osAdsHelper.releaseAd(config);
        }

        delegateHelper.onClosed(config, info);
    }

    public void adCompleted(AdConfig config, AdNetworkInfo info) {
        delegateHelper.onCompleted(config, info);
    }

    /**
     * A delegate passed in by the caller takes precedence over the one registered in
     * delegateHelper; only one of them is notified.
     */
    public void adCompleted(AdConfig config, AdNetworkInfo info, TellalinAds.OSAds.OSAdsDelegate delegate) {
        if (delegate != null) {
            delegate.adCompleted(config.screenName);

        } else {
            delegateHelper.onCompleted(config, info);
        }
    }

    public void adDisplayed(AdConfig config, AdNetworkInfo info) {
        delegateHelper.onDisplayed(config, info);
    }

    /**
     * A non-null info means a specific network failed, so the failure is logged as an event,
     * reported and tracked as MEDIATION_NETWORK_DEFAULTED for that network. Callers pass null when
     * the network fetch itself failed, which skips that logging. Cleanup always goes through the
     * in-container helper.
     */
    public void adFailedToShow(AdConfig config, String error, TellalinAds.OSAds.OSAdsDelegate delegate,AdNetworkInfo info) {
        if (info != null) {
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("ScreenName", config.screenName);
            String errorMsg = "Ad Load Failed " + info.getName();
            CampaignUtils.logEvent(AdManager.getInstance().getApplicationContext(), errorMsg, AdManager.getInstance().getAnalyticsDetails(), properties);
            ErrorReporter.report(AdManager.getInstance().getApplicationContext(), errorMsg);
            SessionManager.trackEvent(AdManager.getInstance().getApplicationContext(), info.getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_DEFAULTED);

        }
        osAdsHelper.finishAd(config);
        osAdsHelper.releaseAd(config);

        if (delegate != null) {
            delegate.adFailedToShow(config.screenName, error);
        } else {
            delegateHelper.onFailedToShow(config, error);
        }
    }
    /**
     * Full-screen counterpart of the method above: same logging when info is non-null, but cleanup
     * uses adHelper and only the registered delegate is notified.
     */
    public void adFailedToShow(AdConfig config, String error, AdNetworkInfo info) {
        if (info != null) {
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("ScreenName", config.screenName);
            String errorMsg = "Ad Load Failed " + info.getName();
            CampaignUtils.logEvent(AdManager.getInstance().getApplicationContext(), errorMsg, AdManager.getInstance().getAnalyticsDetails(), properties);
            ErrorReporter.report(AdManager.getInstance().getApplicationContext(), errorMsg);
            SessionManager.trackEvent(AdManager.getInstance().getApplicationContext(), info.getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_DEFAULTED);
        }
        adHelper.finishAd(config);
        adHelper.releaseAd(config);

        delegateHelper.onFailedToShow(config, error);
    }

    public void adGratified(AdConfig config, double projectedReward, AdNetworkInfo info) {
        delegateHelper.onGratified(config, projectedReward, info);
    }

    public void adReady(AdConfig config, AdNetworkInfo info, TellalinAds.OSAds.OSAdsDelegate delegate) {
        if (delegate != null) {
            delegate.adReady(config.screenName);
        } else {
            delegateHelper.onReady(config, info);
        }
    }

    /**
     * Skipping ends the ad through the full-screen helper, the same as closing an ad of type NONE.
     */
    public void adSkipped(AdConfig config, AdNetworkInfo info) {
        adHelper.finishAd(config);
        adHelper.releaseAd(config);

        delegateHelper.onSkipped(config, info);
    }

    public void bannerLoadFailed(String key, String error, AdNetworkInfo info) {
        delegateHelper.onBannerLoadFailed(key, error, info);
    }

    public void bannerLoaded(String key, AdNetworkInfo info) {
        delegateHelper.onBannerLoaded(key, info);
    }

    public void bannerStateChanged(String key, String state) {
        delegateHelper.onBannerStateChanged(key, state);
    }


    //endregion

    public void cacheAd(final AdConfig config) {
        // Caching waits for the network list; a failed fetch becomes a caching failure with null
        // info, so no network is blamed.
        Logger.d("starting to cache " + config.toStringForLog());

        fetchAdNetworks(new Callbacks.WithSuccessAndFailure<List<AdNetwork>, String>() {
            @Override
            public void onFailure(String error) {
                adCachingFailed(config, "failed to cache rewarded-ad: " + error, null);
            }

            @Override
            public void onSuccess(List<AdNetwork> result) {
                adHelper.cacheAd(config, result);
            }

        });

    }

    /**
     * Both destroy calls act directly on the helpers and do not wait for a network fetch.
     */
    public void destroyAdInContainer(String screenName) {
        osAdsHelper.destroyAd(screenName);
    }

    public void destroyContainer(TellalinBannerView banner) {
        bannerAdsHelper.destroyBanner(banner);
    }


    /**
     * A failed fetch is only logged here; no IGA delegate is told.
     */
    public void fetchIGAAssets(final String screenName) {
        Logger.d("fetching IGA contents...");

        fetchAdNetworks(new Callbacks.WithSuccessAndFailure<List<AdNetwork>, String>() {
            @Override
            public void onFailure(String error) {
                Logger.d("failed to fetch IGA contents: " + error);
            }

            @Override
            public void onSuccess(List<AdNetwork> result) {
                igaHelper.fetchAssets(applicationContext, result, screenName);
            }

        });
    }

    public List<AdNetwork> getAdNetworks() {
        return adNetworks;
    }

    public TellalinAdViewConfig getAdPlayerViewConfig() {
        return adPlayerViewConfig;
    }

    public AnalyticsDetails getAnalyticsDetails() {
        return analyticsDetails;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public Activity getAssignedActivity() {
        return assignedActivity;
    }

    public String getCallbackExtraParams() {
        return callbackExtraParams;
    }

    public TellalinAds.ConsentInfo getDataAccessConsent() {
        return gdprConsentInfo;
    }

    public IGAServiceProvider getIGAServiceProvider() {
        return igaServiceProvider;
    }

    public GestureManager getImmersionEngine() {
        return immersionEngine;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public String getThirdPartyUserId() {
        return thirdPartyUserId;
    }

    public TellalinUserDetails getUserDetails() {
        return userDetails;
    }

    /**
     * Both IGA results are forwarded unchanged to the registered IGA delegate.
     */
    public void igaAssetsFailed(AdConfig config, String error) {
        delegateHelper.onIgaAssetsFailed(config, error);
    }

    public void igaAssetsReady(AdConfig config, String onDiskUrl) {
        delegateHelper.onIgaAssetsReady(config, onDiskUrl);
    }

    /**
     * Passed straight to the in-container helper, without a network fetch.
     */
    public void initAgent(Activity acitivity, String trackingID) {
        osAdsHelper.initAgent(acitivity, trackingID);
    }

    /**
     * Runs synchronously with whatever adNetworks holds now, which is null before the first
     * successful fetch; no fetch is started here.
     */
    public boolean isAdCached(AdConfig config) {
        Logger.d("check ad availability for " + config.toStringForLog());

        return adHelper.isAdCached(config, adNetworks);
    }

    public void loadAdInContainer(final Activity activity, final AdConfig config,
                                  final ViewGroup adContainer, final int adSize,
                                  final TellalinAds.OSAds.OSAdsDelegate delegate) {
        Logger.d("attempting to show " + config.screenName);

        // Set before fetching so that a later adClosed sends cleanup to the in-container helper.
        config.outStreamVideoType = AdVideoType.IN_FEED;

        fetchAdNetworks(new Callbacks.WithSuccessAndFailure<List<AdNetwork>, String>() {
            @Override
            public void onFailure(String error) {
                // Null info skips failure logging; a non-null delegate gets the failure instead of
                // the registered one.
                adFailedToShow(config, "failed to show rewarded-ad: " + error, delegate, null);
            }

            @Override
            public void onSuccess(List<AdNetwork> result) {
                // The field holds the same list as result here, because it is assigned before the
                // callback runs.
                osAdsHelper.loadAd(activity, config, adContainer, adNetworks, adSize, delegate);
            }

        });
    }

    /**
     * On failure the screen name serves as the banner key for bannerLoadFailed, with null info.
     */
    public void loadBanner(final String screenName, final TellalinBannerView banner) {
        Logger.d("loading banner for screen : " + screenName);
        fetchAdNetworks(new Callbacks.WithSuccessAndFailure<List<AdNetwork>, String>() {
            @Override
            public void onFailure(String error) {
                bannerLoadFailed(screenName, "Banner Load Failed ! " + error, null);
            }

            @Override
            public void onSuccess(List<AdNetwork> result) {
                bannerAdsHelper.loadBanner(screenName, banner, result);
            }
        });
    }

    /**
     * Back presses go only to the full-screen ad helper.
     */
    public void onBackPressed() {
        adHelper.onBackPressed();
    }

    public void removePlayerContainer(AdConfig config) {
        osAdsHelper.removePlayerContainer(config);
    }

    //region Ad Config setters (delegates, user data, config, etc

    public void setAdPlayerViewConfig(TellalinAdViewConfig config) {
        // A null config is ignored and the current one stays; setAnalyticsDetails and
        // setUserDetails below accept null as given.
        if (config != null)
            this.adPlayerViewConfig = config;
    }

    public void setAnalyticsDetails(AnalyticsDetails analyticsDetails) {
        this.analyticsDetails = analyticsDetails;
    }

    public void setBannerAdDelegate(TellalinAds.Banner.BannerAdDelegate bannerAdDelegate) {
        delegateHelper.setBannerDelegate(bannerAdDelegate);
    }

    /**
     * Joins the entries as key=value pairs separated by '&'. Only values are URL-encoded, and the
     * order follows the map's key iteration; for example {a=1, b=2} can give "a=1&b=2". A null or
     * empty map, or a thrown error, leaves the previous string in place.
     */
    public void setCallbackExtraParams(Map<String, String> callbackExtraParams) {

        try {
            if (callbackExtraParams != null && callbackExtraParams.size() > 0) {
                StringBuilder sb = new StringBuilder();
                Set<String> keys = callbackExtraParams.keySet();

                for (String key : keys) {

                    sb.append(key);
                    sb.append("=");
                    String value = UrlEncoder.encode(callbackExtraParams.get(key));
                    sb.append(value);

                    sb.append("&");
                }

                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1); // delete trailing '&'
                    this.callbackExtraParams = sb.toString();
                }
            }
        } catch (Throwable e) {
            Logger.printStackTrace("Encoded params replacement failed", e);
        }

    }

    /**
     * Networks already fetched are told of the new consent right away.
     */
    public void setDataAccessConsent(TellalinAds.ConsentInfo gdprConsent) {
        gdprConsentInfo = gdprConsent;
        if (adNetworks != null)
            for (AdNetwork n : adNetworks)
                n.notifyDataConsentChanged(gdprConsent);
        Logger.d("Setting GDPR consent info : Applicable : " + gdprConsent.isGDPRApplicable() + " Consent Given : " + gdprConsent.isGDPRConsentAvailable());
    }

    public void setIGADelegate(TellalinAds.InGameAd.IGADelegate delegate) {
        delegateHelper.setIgaDelegate(delegate);
    }

    public void setIGAServiceProvider(IGAServiceProvider igaServiceProvider) {
        this.igaServiceProvider = igaServiceProvider;
    }

    public void setInterstitialDelegate(TellalinAds.Interstitial.InterstitialDelegate delegate) {
        delegateHelper.setInterstitialDelegate(delegate);
    }

    public void setOSAdsDelegate(TellalinAds.OSAds.OSAdsDelegate delegate) {
        delegateHelper.setOutStreamDelegate(delegate);
    }

    /**
     * Does not set a context, so requests still fail with ERROR_INVALID_CONTEXT unless the
     * three-argument form was called earlier.
     */
    public void setTellalinConfig(String applicationId, String securityKey) {
        this.applicationId = applicationId;
        this.securityKey = securityKey;
    }

    public void setTellalinConfig(String applicationId, String securityKey, Activity assignedActivity) {
        this.applicationId = applicationId;
        this.securityKey = securityKey;
        this.assignedActivity = assignedActivity;
        // The application context is stored rather than the activity itself and is what helpers,
        // storage and sessions receive.
        this.applicationContext = assignedActivity.getApplicationContext();
    }

    public void setThirdPartyUserId(String thirdPartyUserId) {
        this.thirdPartyUserId = thirdPartyUserId;
    }

    public void setUserDetails(TellalinUserDetails userDetails) {
        this.userDetails = userDetails;
    }

    public void setVideoAdDelegate(TellalinAds.VideoAd.VideoAdDelegate delegate) {
        delegateHelper.setVideoDelegate(delegate);
    }

    //endregion

    public void showAd(final AdConfig config) {
        // Same flow as cacheAd; a failed fetch goes through the full-screen adFailedToShow with
        // null info, which also finishes and releases the ad.
        Logger.d("attempting to show " + config.toStringForLog());

        fetchAdNetworks(new Callbacks.WithSuccessAndFailure<List<AdNetwork>, String>() {
            @Override
            public void onFailure(String error) {
                adFailedToShow(config, "failed to show rewarded-ad: " + error, null);
            }

            @Override
            public void onSuccess(List<AdNetwork> result) {
                adHelper.showAd(config, adNetworks);
            }

        });
    }

    /**
     * Clicks are tracked with the stored application context. That context is null until
     * setTellalinConfig has been given an activity.
     */
    public void trackFUClick(int adId, String screenName) {
        // Runs without a network fetch or any validation and passes the context as stored.
        igaHelper.trackClick(applicationContext, adId, screenName);
    }

}
