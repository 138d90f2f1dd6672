/*
 * Turns SDK ad events into app-facing delegate callbacks, and records telemetry first for most of
 * them. Most methods that take an AdNetworkInfo use it, when non-null, to do three things: send a
 * CampaignUtils analytics event carrying the screen name, report a message through ErrorReporter
 * and, for some events, record a SessionManager tracker event keyed by network id. A null network
 * info skips all of that but not the callback. Routing then switches on adConfig.adFormat. Banner,
 * IGA and ready events skip that switch and go straight to their own delegate. Delegates come from
 * the package-private setters and are read at each event, so a null one gives an info log instead
 * of a callback.
 */
package com.tellalin.sdk;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.AdVideoType;
import com.tellalin.sdk.models.GratificationData;
import com.tellalin.sdk.net.GratificationTask;
import com.tellalin.sdk.session.NetworkTrackerEvents;
import com.tellalin.sdk.session.SessionManager;
import com.tellalin.sdk.utils.CampaignUtils;
import com.tellalin.sdk.utils.ErrorReporter;
import com.tellalin.sdk.utils.ScreenDimensions;

import java.util.HashMap;
import java.util.Map;

public class AdDelegateHelper {

    /**
     * Each delegate is null until its setter runs. Every dispatch reads the field at call time, so
     * a delegate set later receives only the events that follow.
     */
    private TellalinAds.VideoAd.VideoAdDelegate videoDelegate;
    private TellalinAds.Interstitial.InterstitialDelegate interstitialDelegate;
    private TellalinAds.OSAds.OSAdsDelegate outStreamDelegate;
    private TellalinAds.Banner.BannerAdDelegate bannerDelegate;
    private TellalinAds.InGameAd.IGADelegate igaDelegate;

    /**
     * Each setter replaces any earlier delegate of its kind. Passing null turns that kind's
     * callbacks back into log lines.
     */
    void setVideoDelegate(TellalinAds.VideoAd.VideoAdDelegate videoDelegate){
        this.videoDelegate = videoDelegate;
    }

    void setInterstitialDelegate(TellalinAds.Interstitial.InterstitialDelegate interstitialDelegate) {
        this.interstitialDelegate = interstitialDelegate;
    }

    void setOutStreamDelegate(TellalinAds.OSAds.OSAdsDelegate outStreamDelegate){
        this.outStreamDelegate = outStreamDelegate;
    }

    void setBannerDelegate(TellalinAds.Banner.BannerAdDelegate bannerDelegate) {
        this.bannerDelegate = bannerDelegate;
    }

    void setIgaDelegate(TellalinAds.InGameAd.IGADelegate igaDelegate) {
        this.igaDelegate = igaDelegate;
    }

    /**
     * Handles a reward in four steps: session revenue for Tellalin-network ads, a
     * GratificationTask for SDK-integrated networks of type 2, analytics, then the delegate call
     * with the full double amount. Unlike onDisplayed, it ignores outStreamVideoType, so every
     * VIDEO ad, out-stream or not, goes to the video delegate.
     */
    public void onGratified(AdConfig adConfig, double rewards, AdNetworkInfo networkInfo) {
        if(networkInfo != null){
            if(networkInfo.isTellalinNetwork()) {
                // Revenue is added to the session only for the Tellalin network, and it is narrowed
                // to float: a reward of 0.1 is stored as the nearest float, about 0.100000001.
                SessionManager.addRevenue(AdManager.getInstance().getApplicationContext(), (float) rewards);
            }

            // This check and the Tellalin check are independent, so one network can both add
            // revenue and start a task. Calling equalsIgnoreCase on the literal makes a null
            // integration type simply fail the test, while "sdk" or "Sdk" pass it.
            if(networkInfo.getNetworkType() == 2 && "SDK".equalsIgnoreCase(networkInfo.getIntegrationType())){
                GratificationData data = new GratificationData();
                data.setNetworkId(networkInfo.getNetworkId());
                data.setAmount(rewards);

                // The task gets the application context and a GratificationData holding only the
                // network id and the unrounded double amount.
                GratificationTask task = new GratificationTask(AdManager.getInstance().getApplicationContext(), data);
                task.execute();
            }

            // The event details hold a single entry, "ScreenName". The same message, "Ad gratified
            // " followed by the network name, goes both to analytics and to ErrorReporter.
            Map<String, String> eventDetails = new HashMap<String, String>();
            eventDetails.put("ScreenName", adConfig.screenName);

            String message = "Ad gratified "+ networkInfo.getName();

            CampaignUtils.sendAnalytics(AdManager.getInstance().getApplicationContext(), message, AdManager.getInstance().getAnalyticsDetails(), eventDetails);
            ErrorReporter.report(AdManager.getInstance().getApplicationContext(), message);
        }

        // adConfig and its adFormat must be non-null, because switching on a null enum throws
        // NullPointerException. Formats other than VIDEO and INTERSTITIAL reach no delegate.
        switch (adConfig.adFormat){
            case VIDEO:
                if(null == videoDelegate){
                    Logger.i("VideoAdDelegate is not implemented!");
                }else{
                    videoDelegate.videoAdGratified(adConfig.screenName, adConfig.isRewarded, rewards);
                }
                break;
            case INTERSTITIAL:
                if(null == interstitialDelegate){
                    Logger.i("VideoAdDelegate is not implemented!");
                }else{
                    interstitialDelegate.interstitialGratified(adConfig.screenName, adConfig.isRewarded, rewards);
                }
                break;
        }
    }

    /**
     * Records a finished download, then hands the numeric duration to the delegate. downloadTime
     * is used only as text, in the analytics details and the log line.
     */
    void onCachingCompleted(AdConfig adConfig, double duration, String downloadTime, AdNetworkInfo networkInfo) {
        if(networkInfo != null){
            Map<String, String> eventDetails = new HashMap<String, String>();
            eventDetails.put("ScreenName", adConfig.screenName);
            eventDetails.put("DownloadTime", downloadTime);
            // Starting from an empty string keeps the "ConnectionType" key in every event. The
            // real connection type is looked up only when data-access consent is not
            // GDPR-restricted.
            String connectionType = "";
            if(!AdManager.getInstance().getDataAccessConsent().isGDPRRestricted()){
                connectionType = ScreenDimensions.getConnectionType(AdManager.getInstance().getApplicationContext());
            }

            eventDetails.put("ConnectionType", connectionType);

            String message = "Ad download completed "+ networkInfo.getName();
            CampaignUtils.sendAnalytics(AdManager.getInstance().getApplicationContext(), message, AdManager.getInstance().getAnalyticsDetails(), eventDetails);
            ErrorReporter.report(AdManager.getInstance().getApplicationContext(), message);
            // With a network named N and downloadTime "2.5", this logs "N Caching Completed In 2.5
            // secs".
            Logger.i(networkInfo.getName() + " Caching Completed In " + downloadTime + " secs");
            // The cache success is tracked against this network id after the analytics and report
            // calls, and before the delegate is told.
            SessionManager.trackEvent(AdManager.getInstance().getApplicationContext(), networkInfo.getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_CACHE_SUCCESS);
        }

        switch (adConfig.adFormat){
            case VIDEO:
                if(null == videoDelegate){
                    Logger.i("VideoAdDelegate is not implemented!");
                }else{
                    videoDelegate.videoAdCachingCompleted(adConfig.screenName, adConfig.isRewarded, duration);
                }
                break;
            case INTERSTITIAL:
                if(null == interstitialDelegate){
                    Logger.i("VideoAdDelegate is not implemented!");
                }else {
                    interstitialDelegate.interstitialCachingCompleted(adConfig.screenName, adConfig.isRewarded, duration);
                }
                break;
        }
    }

    /**
     * Records a display (analytics, report, and a MEDIATION_NETWORK_DISPLAYED tracker event for
     * the network id), then notifies the matching delegate.
     */
    public void onDisplayed(AdConfig adConfig, final AdNetworkInfo networkInfo) {
        if(networkInfo != null){
            Map<String, String> eventDetails = new HashMap<>();
            eventDetails.put("ScreenName", adConfig.screenName);

            String message = "Ad displayed "+ networkInfo.getName();
            CampaignUtils.sendAnalytics(AdManager.getInstance().getApplicationContext(), message, AdManager.getInstance().getAnalyticsDetails(), eventDetails);
            ErrorReporter.report(AdManager.getInstance().getApplicationContext(), message);
            SessionManager.trackEvent(AdManager.getInstance().getApplicationContext(), networkInfo.getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_DISPLAYED);
        }

        switch (adConfig.adFormat){
            case VIDEO:

                // An outStreamVideoType of NONE selects the full-screen video delegate. Any other
                // value sends the event to the out-stream delegate, whose callback takes only the
                // screen name.
                if(AdVideoType.NONE == adConfig.outStreamVideoType) {
                    if (null == videoDelegate) {
                        Logger.i("VideoAdDelegate is not implemented!");
                    } else {
                        videoDelegate.videoAdDisplayed(adConfig.screenName, adConfig.isRewarded);
                    }
                }else{
                    if(null == outStreamDelegate){
                        Logger.i("OutStreamAdDelegate is not implemented!");
                    }else{
                        outStreamDelegate.adDisplayed(adConfig.screenName);
                    }
                }

                break;
            case INTERSTITIAL:
                if(null == interstitialDelegate){
                    Logger.i("VideoAdDelegate is not implemented!");
                }else {
                    interstitialDelegate.interstitialDisplayed(adConfig.screenName, adConfig.isRewarded);
                }
                break;
        }
    }

    /**
     * Takes no network info, so nothing is recorded. The cause string passes unchanged to
     * whichever delegate the format and outStreamVideoType select.
     */
    public void onFailedToShow(AdConfig adConfig, String cause) {
        switch (adConfig.adFormat){
            case VIDEO:
                if(AdVideoType.NONE == adConfig.outStreamVideoType) {
                    if (null == videoDelegate) {
                        Logger.i("VideoAdDelegate is not implemented!");
                    } else {
                        videoDelegate.videoAdFailedToShow(adConfig.screenName, adConfig.isRewarded, cause);
                    }
                }else{
                    if(null == outStreamDelegate){
                        Logger.i("OutStreamAdDelegate is not implemented!");
                    }else{
                        outStreamDelegate.adFailedToShow(adConfig.screenName, cause);
                    }
                }
                break;
            case INTERSTITIAL:
                if(null == interstitialDelegate){
                    Logger.i("VideoAdDelegate is not implemented!");
                }else {
                    interstitialDelegate.interstitialFailedToShow(adConfig.screenName, adConfig.isRewarded, cause);
                }
                break;
        }
    }

    /**
     * Records a failed download and passes the cause on to the delegate. The cause is logged
     * twice, at debug and info level, before and after the analytics call.
     */
    void onCachingFailed(AdConfig adConfig, String cause, AdNetworkInfo networkInfo) {

        if(networkInfo != null) {
            String message = "Ad download failed "+ networkInfo.getName();
            Logger.d(networkInfo.getName() + " DelegateHelper Caching failed ! Reason: " + cause);
            Map<String, String> eventDetails = new HashMap<String, String>();
            eventDetails.put("ScreenName", adConfig.screenName);

            CampaignUtils.sendAnalytics(AdManager.getInstance().getApplicationContext(), message, AdManager.getInstance().getAnalyticsDetails(), eventDetails);
            Logger.i(networkInfo.getName() + " " + cause);
            // Unlike the analytics message, the reported text puts the cause first: cause
            // "timeout" from network N reports "timeout N".
            ErrorReporter.report(AdManager.getInstance().getApplicationContext(), cause + " " + networkInfo.getName());
            // A failed download is tracked as MEDIATION_NETWORK_DEFAULTED, the same event that
            // onBannerLoadFailed records.
            SessionManager.trackEvent(AdManager.getInstance().getApplicationContext(), networkInfo.getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_DEFAULTED);
        }

        switch (adConfig.adFormat){
            case VIDEO:
                if(null == videoDelegate){
                    Logger.i("VideoAdDelegate is not implemented!");
                }else{
                    videoDelegate.videoAdCachingFailed(adConfig.screenName, adConfig.isRewarded, cause);
                }
                break;
            case INTERSTITIAL:
                if(null == interstitialDelegate){
                    Logger.i("VideoAdDelegate is not implemented!");
                }else {
                    interstitialDelegate.interstitialCachingFailed(adConfig.screenName, adConfig.isRewarded, cause);
                }
                break;
        }
    }

    /**
     * Banners are routed by method, not by adFormat: the screen name arrives directly and the
     * banner delegate is always the target. A banner load is tracked with the same
     * MEDIATION_NETWORK_DISPLAYED event that onDisplayed uses.
     */
    void onBannerLoaded(String screenName, AdNetworkInfo networkInfo){
        if(networkInfo != null) {
            Map<String, String> eventDetails = new HashMap<>();
            eventDetails.put("ScreenName", screenName);

            String message = "Banner Loaded " + networkInfo.getName();
            CampaignUtils.sendAnalytics(AdManager.getInstance().getApplicationContext(), message, AdManager.getInstance().getAnalyticsDetails(), eventDetails);
            ErrorReporter.report(AdManager.getInstance().getApplicationContext(), message);

            SessionManager.trackEvent(AdManager.getInstance().getApplicationContext(), networkInfo.getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_DISPLAYED);
        }

        if(null == bannerDelegate){
            Logger.i("TellalinBannerDelegate is not implemented!");
        }else {
            bannerDelegate.bannerLoaded(screenName);
        }
    }

    /**
     * Forwards the state string unchanged and records no telemetry.
     */
    void onBannerStateChanged(String screenName, String state){
        if(null == bannerDelegate){
            Logger.i("TellalinBannerDelegate is not implemented!");
        }else {
            bannerDelegate.bannerStateChanged(screenName, state);
        }
    }

    /**
     * The cause reaches only the delegate. Analytics and ErrorReporter get "Banner Load Failed "
     * plus the network name instead.
     */
    void onBannerLoadFailed(String screenName, String cause, AdNetworkInfo networkInfo){
        if(networkInfo != null) {
            Map<String, String> eventDetails = new HashMap<>();
            eventDetails.put("ScreenName", screenName);

            String message = "Banner Load Failed " + networkInfo.getName();

            CampaignUtils.sendAnalytics(AdManager.getInstance().getApplicationContext(), message, AdManager.getInstance().getAnalyticsDetails(), eventDetails);
            ErrorReporter.report(AdManager.getInstance().getApplicationContext(), message);

            SessionManager.trackEvent(AdManager.getInstance().getApplicationContext(), networkInfo.getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_DEFAULTED);
        }

        if(null == bannerDelegate){
            Logger.i("TellalinBannerDelegate is not implemented!");
        }else {
            bannerDelegate.bannerLoadFailed(screenName, cause);
        }
    }

    /**
     * The only switch here that handles BANNER. Clicks record nothing, and VIDEO clicks go to the
     * video delegate whatever the outStreamVideoType.
     */
    void onClicked(AdConfig adConfig) {
        switch (adConfig.adFormat){
            case VIDEO:
                if(null == videoDelegate){
                    Logger.i("VideoAdDelegate is not implemented!");
                }else{
                    videoDelegate.videoAdClicked(adConfig.screenName, adConfig.isRewarded);
                }
                break;
            case INTERSTITIAL:
                if(null == interstitialDelegate){
                    Logger.i("VideoAdDelegate is not implemented!");
                }else {
                    interstitialDelegate.interstitialClicked(adConfig.screenName, adConfig.isRewarded);
                }
                break;
            case BANNER:
                if(null == bannerDelegate){
                    Logger.i("TellalinBannerDelegate is not implemented!");
                }else {
                    bannerDelegate.bannerClicked(adConfig.screenName);
                }
                break;
        }
    }

    /**
     * Records a close, then notifies. For VIDEO it acts only when outStreamVideoType is NONE, so
     * an out-stream video close reaches no delegate and logs nothing.
     */
    public void onClosed(AdConfig adConfig, AdNetworkInfo networkInfo) {
        if(networkInfo != null){
            Map<String, String> eventDetails = new HashMap<String, String>();
            eventDetails.put("ScreenName", adConfig.screenName);

            String message = "Ad closed "+ networkInfo.getName();

            CampaignUtils.sendAnalytics(AdManager.getInstance().getApplicationContext(), message, AdManager.getInstance().getAnalyticsDetails(), eventDetails);
            ErrorReporter.report(AdManager.getInstance().getApplicationContext(), message);
        }

        switch (adConfig.adFormat){
            case VIDEO:

                if(AdVideoType.NONE == adConfig.outStreamVideoType) {
                    if (null == videoDelegate) {
                        Logger.i("VideoAdDelegate is not implemented!");
                    } else {
                        videoDelegate.videoAdClosed(adConfig.screenName, adConfig.isRewarded);
                    }
                }

                break;
            case INTERSTITIAL:
                if(null == interstitialDelegate){
                    Logger.i("VideoAdDelegate is not implemented!");
                }else {
                    interstitialDelegate.interstitialClosed(adConfig.screenName, adConfig.isRewarded);
                }
                break;
        }
    }

    /**
     * Only the screen name is taken from adConfig; the asset URL is passed on as given, and
     * nothing is recorded.
     */
    void onIgaAssetsReady(AdConfig adConfig, String assetUrl) {
        if(null == igaDelegate){
            Logger.i("TellalinAdDelegate is not implemented!");
        }else{
            igaDelegate.igaAssetsReady(adConfig.screenName, assetUrl);
        }
    }

    /**
     * Same shape as onClosed: an out-stream video (outStreamVideoType not NONE) gets no skip
     * callback, though the analytics still run.
     */
    public void onSkipped(AdConfig adConfig, AdNetworkInfo networkInfo) {
        if(networkInfo != null){
            Map<String, String> eventDetails = new HashMap<String, String>();
            eventDetails.put("ScreenName", adConfig.screenName);

            String message = "Ad skipped "+ networkInfo.getName();

            CampaignUtils.sendAnalytics(AdManager.getInstance().getApplicationContext(), message, AdManager.getInstance().getAnalyticsDetails(), eventDetails);
            ErrorReporter.report(AdManager.getInstance().getApplicationContext(), message);
        }

        switch (adConfig.adFormat){
            case VIDEO:

                if(AdVideoType.NONE == adConfig.outStreamVideoType) {

                    if (null == videoDelegate) {
                        Logger.i("VideoAdDelegate is not implemented!");
                    } else {
                        videoDelegate.videoAdSkipped(adConfig.screenName, adConfig.isRewarded);
                    }
                }

                break;
            case INTERSTITIAL:
                if(null == interstitialDelegate){
                    Logger.i("VideoAdDelegate is not implemented!");
                }else {
                    interstitialDelegate.interstitialSkipped(adConfig.screenName, adConfig.isRewarded);
                }
                break;
        }
    }

    /**
     * Mirrors onIgaAssetsReady, with a failure cause in place of the asset URL.
     */
    void onIgaAssetsFailed(AdConfig adConfig, String cause) {
        if(null == igaDelegate){
            Logger.i("TellalinAdDelegate is not implemented!");
        }else{
            igaDelegate.igaAssetsFailed(adConfig.screenName, cause);
        }
    }

    /**
     * Routes like onDisplayed: a completed out-stream video goes to the out-stream delegate's
     * adCompleted, and a full-screen one to videoAdCompleted.
     */
    public void onCompleted(AdConfig adConfig, AdNetworkInfo networkInfo) {
        if(networkInfo != null){
            Map<String, String> eventDetails = new HashMap<String, String>();
            eventDetails.put("ScreenName", adConfig.screenName);

            String message = "Ad completed "+ networkInfo.getName();

            CampaignUtils.sendAnalytics(AdManager.getInstance().getApplicationContext(), message, AdManager.getInstance().getAnalyticsDetails(), eventDetails);
            ErrorReporter.report(AdManager.getInstance().getApplicationContext(), message);
        }

        switch (adConfig.adFormat){
            case VIDEO:
                if(AdVideoType.NONE == adConfig.outStreamVideoType) {
                    if (null == videoDelegate) {
                        Logger.i("VideoAdDelegate is not implemented!");
                    } else {
                        videoDelegate.videoAdCompleted(adConfig.screenName, adConfig.isRewarded);
                    }
                }else{
                    if(null == outStreamDelegate){
                        Logger.i("OutStreamAdDelegate is not implemented!");
                    }else{
                        outStreamDelegate.adCompleted(adConfig.screenName);
                    }
                }
                break;
            case INTERSTITIAL:
                if(null == interstitialDelegate){
                    Logger.i("VideoAdDelegate is not implemented!");
                }else {
                    interstitialDelegate.interstitialCompleted(adConfig.screenName, adConfig.isRewarded);
                }
                break;
        }
    }

    /**
     * Always goes to the out-stream delegate, whatever adConfig.adFormat is, and records nothing.
     */
    void onReady(AdConfig adConfig, AdNetworkInfo networkInfo) {
        if(null == outStreamDelegate){
            Logger.i("OutStreamAdDelegate is not implemented!");
        }else{
            outStreamDelegate.adReady(adConfig.screenName);
        }
    }
}
