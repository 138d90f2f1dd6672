/*
 * Static entry point that forwards configuration and ad requests to the AdManager singleton and
 * turns its per-format callbacks back into calls on screen-keyed delegates. The first call to
 * setTellalinConfig, cacheAd, showAd, requestNativeAd or Banner.loadBanner installs one video, one
 * interstitial and one banner delegate on AdManager. Those forward each event by screen name to
 * the delegate last registered for that screen. A native request marks its screen as pending, so
 * the next caching result for it becomes a native ad instead of a caching callback. A completed or
 * skipped event is remembered per screen until the close event reads and clears it.
 */
package com.tellalin;

import android.app.Activity;
import android.content.Context;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.models.TellalinUserDetails;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;
import com.tellalin.sdk.session.SessionManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's static facade. It offers the per-format delegates the SDK reports to, and the older
 * screen-based API (TellalinAdDelegate) that it adapts to AdManager: results are routed to the
 * delegate last given for their screen.
 */
public final class TellalinAds {

    private static final String SDK_VERSION = "8.0.0";

    /**
     * Screen name to the delegate last given to cacheAd or showAd; entries are replaced but never
     * removed.
     */
    private static final Map<String, TellalinAdDelegate> delegates = new HashMap<>();
    /**
     * Screen name to native delegate; set by requestNativeAd and dropped when cacheAd or showAd is
     * called for the same screen.
     */
    private static final Map<String, NativeAdsDelegate> nativeDelegates = new HashMap<>();
    /**
     * Screens whose native request still awaits a caching result; cachingResult removes a screen
     * on its first result, success or failure.
     */
    private static final Set<String> nativePending = new HashSet<>();
    /**
     * Screens whose current ad was completed (true) or skipped (false) before it closed.
     */
    private static final Map<String, Boolean> completed = new HashMap<>();
    /**
     * Written only inside the synchronized ensureBridge, so the bridge delegates are installed on
     * AdManager once.
     */
    private static boolean bridgeRegistered = false;

    private TellalinAds() {
    }

    //region delegates of the SDK

    /**
     * GDPR state the publisher gives.
     */
    public static class ConsentInfo {
        private boolean gdprApplicable = false;
        private boolean gdprConsentAvailable = false;

        public boolean isGDPRApplicable() {
            return gdprApplicable;
        }

        public void setGDPRApplicable(boolean applicable) {
            this.gdprApplicable = applicable;
        }

        public boolean isGDPRConsentAvailable() {
            return gdprConsentAvailable;
        }

        public void setGDPRConsentAvailable(boolean consentAvailable) {
            this.gdprConsentAvailable = consentAvailable;
        }

        /**
         * Data access is restricted when GDPR applies and no consent was given.
         */
        public boolean isGDPRRestricted() {
            // Example: applicable true and consent false gives true; every other combination gives
            // false.
            return gdprApplicable && !gdprConsentAvailable;
        }
    }

    public static final class VideoAd {
        private VideoAd() {
        }

        /**
         * Implemented inside ensureBridge, which ignores isRewarded and routes each event by
         * screen name to the screen's delegate.
         */
        public interface VideoAdDelegate {
            void videoAdCachingCompleted(String screenName, boolean isRewarded, double reward);

            void videoAdCachingFailed(String screenName, boolean isRewarded, String errorMessage);

            void videoAdDisplayed(String screenName, boolean isRewarded);

            void videoAdFailedToShow(String screenName, boolean isRewarded, String errorMessage);

            void videoAdGratified(String screenName, boolean isRewarded, double reward);

            void videoAdSkipped(String screenName, boolean isRewarded);

            void videoAdCompleted(String screenName, boolean isRewarded);

            void videoAdClosed(String screenName, boolean isRewarded);

            void videoAdClicked(String screenName, boolean isRewarded);
        }
    }

    public static final class Interstitial {
        private Interstitial() {
        }

        /**
         * Handled by the bridge in the same way as VideoAdDelegate, event for event.
         */
        public interface InterstitialDelegate {
            void interstitialCachingCompleted(String screenName, boolean isRewarded, double reward);

            void interstitialCachingFailed(String screenName, boolean isRewarded, String errorMessage);

            void interstitialDisplayed(String screenName, boolean isRewarded);

            void interstitialFailedToShow(String screenName, boolean isRewarded, String errorMessage);

            void interstitialGratified(String screenName, boolean isRewarded, double reward);

            void interstitialSkipped(String screenName, boolean isRewarded);

            void interstitialCompleted(String screenName, boolean isRewarded);

            void interstitialClosed(String screenName, boolean isRewarded);

            void interstitialClicked(String screenName, boolean isRewarded);
        }
    }

    public static final class OSAds {
        private OSAds() {
        }

        public interface OSAdsDelegate {
            void adReady(String screenName);

            void adDisplayed(String screenName);

            void adCompleted(String screenName);

            void adFailedToShow(String screenName, String errorMessage);
        }
    }

    public static final class Banner {
        private Banner() {
        }

        public interface BannerAdDelegate {
            void bannerLoaded(String screenName);

            void bannerLoadFailed(String screenName, String errorMessage);

            void bannerClicked(String screenName);

            /**
             * state is the MRAID state the creative moved to: "expanded", "resized" or "default"
             * (collapsed).
             */
            void bannerStateChanged(String screenName, String state);
        }

        public static void loadBanner(String screenName, TellalinBannerView container) {
            // Installs the bridge first so the load's bannerLoaded or bannerLoadFailed reaches the
            // screen's delegate as a display result.
            ensureBridge();
            AdManager.getInstance().loadBanner(screenName, container);
        }

        public static void destroy(TellalinBannerView container) {
            AdManager.getInstance().destroyContainer(container);
        }
    }

    public static final class InGameAd {
        private InGameAd() {
        }

        public interface IGADelegate {
            void igaAssetsReady(String screenName, String assetsPath);

            void igaAssetsFailed(String screenName, String errorMessage);
        }

        public static void fetchAssets(String screenName) {
            AdManager.getInstance().fetchIGAAssets(screenName);
        }

        public static void trackFUClick(int adId, String screenName) {
            AdManager.getInstance().trackFUClick(adId, screenName);
        }

        public static void updateIGAData(String data) {
            SessionManager.updateIga(AdManager.getInstance().getApplicationContext(), data);
        }

        public static void setDelegate(IGADelegate delegate) {
            AdManager.getInstance().setIGADelegate(delegate);
        }
    }

    public static final class Debugging {
        private Debugging() {
        }

        public static void shouldDebug(Context context, boolean shouldDebug) {
            Logger.setShouldLog(context, shouldDebug);
        }

        public static void log(String message) {
            Logger.d(message);
        }

        public static void logError(String message) {
            Logger.e(message);
        }

        public static void printStackTrace(String message, Throwable t) {
            Logger.printStackTrace(message, t);
        }

        public static void showToast(Context context, String message) {
            Logger.showToast(context, message);
        }

        public static void exportLog(Activity activity) {
            Logger.exportLog(activity);
        }

        public static void exportLogToCloud(Context context) {
            Logger.exportLogToCloud(context);
        }
    }

    //endregion

    //region screen-based API

    public interface TellalinAdDelegate {
        /**
         * Success brings the reward and an empty error; failure brings reward 0 and the error
         * text. A screen with a pending native request gets its native delegate called instead.
         */
        void adCachingResult(String screenName, boolean isSuccess, double reward, String errorMessage);

        /**
         * Success has an empty error. Banner loads report here too, because the bridge treats a
         * loaded banner as displayed.
         */
        void adDisplayedResult(String screenName, boolean isSuccess, String errorMessage);

        /**
         * isAdCompleted is true only when the last completed-or-skipped event recorded before the
         * close was a completion; with no such event it is false.
         */
        void adClosed(String screenName, boolean isAdCompleted);

        void adClicked(String screenName);

        void adGratified(String screenName, double reward);
    }

    /**
     * A screen delegate of this type also receives MRAID state changes; bannerState checks the
     * type at runtime.
     */
    public interface BannerAdDelegate extends TellalinAdDelegate {
        void bannerExpanded(String screenName);

        void bannerCollapsed(String screenName);

        void bannerResized(String screenName);
    }

    /**
     * adClosed fires for a screen still in nativeDelegates, in addition to any screen delegate for
     * it.
     */
    public interface NativeAdsDelegate {
        void adReady(String screenName, TellalinNativeAd nativeAd);

        void adFailed(String screenName, String errorMessage);

        void adClosed(String screenName, boolean isAdCompleted);
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static void setTellalinConfig(String appId, String securityKey, Activity activity) {
        // Installs the bridge before the configuration is passed on.
        ensureBridge();
        AdManager.getInstance().setTellalinConfig(appId, securityKey, activity);
    }

    public static void setThirdPartyUserId(String userId) {
        AdManager.getInstance().setThirdPartyUserId(userId);
    }

    public static void setAdPlayerViewConfig(TellalinAdViewConfig config) {
        AdManager.getInstance().setAdPlayerViewConfig(config);
    }

    /**
     * A null value (the plug-in's parsers give null for malformed JSON) is ignored, here and in
     * setDataAccessConsent.
     */
    public static void setUserDetails(TellalinUserDetails userDetails) {
        if (userDetails != null)
            AdManager.getInstance().setUserDetails(userDetails);
    }

    public static void setCallbackExtraParams(Map<String, String> params) {
        AdManager.getInstance().setCallbackExtraParams(params);
    }

    public static void setDataAccessConsent(ConsentInfo consentInfo) {
        if (consentInfo != null)
            AdManager.getInstance().setDataAccessConsent(consentInfo);
    }

    public static void cacheAd(String screenName, TellalinAdDelegate delegate) {
        ensureBridge();
        delegates.put(screenName, delegate);
        // Dropping the native delegate sends the coming caching result to adCachingResult. A
        // pending mark left from an earlier native request is still consumed by that result, but
        // it no longer diverts it because the native delegate is gone.
        nativeDelegates.remove(screenName);
        AdManager.getInstance().cacheAd(configFor(screenName));
    }

    /**
     * Without a view the ad is shown full screen; with a view a banner is loaded into it.
     */
    public static void showAd(String screenName, TellalinAdDelegate delegate, TellalinBannerView bannerView) {
        ensureBridge();
        delegates.put(screenName, delegate);
        nativeDelegates.remove(screenName);
        // A null view goes to AdManager.showAd with the screen's config; otherwise the banner path
        // is taken, and its results arrive through the banner delegate.
        if (bannerView == null)
            AdManager.getInstance().showAd(configFor(screenName));
        else
            AdManager.getInstance().loadBanner(screenName, bannerView);
    }

    public static boolean isAdCached(String screenName) {
        // Asks with the same rewarded video config that cacheAd and showAd use for this screen.
        return AdManager.getInstance().isAdCached(configFor(screenName));
    }

    public static void destroyBanner(TellalinBannerView bannerView) {
        AdManager.getInstance().destroyContainer(bannerView);
    }

    /**
     * Caches an ad for the screen, then takes its campaign from the network that cached it.
     */
    public static void requestNativeAd(String screenName, NativeAdsDelegate delegate) {
        ensureBridge();
        nativeDelegates.put(screenName, delegate);
        // The pending mark makes cachingResult deliver a native ad instead of a caching callback.
        // delegates is left as is, so display, click and close events still reach any screen
        // delegate.
        nativePending.add(screenName);
        AdManager.getInstance().cacheAd(configFor(screenName));
    }

    /**
     * The SDK does not expose a per-screen format, so screens are rewarded video.
     */
    private static AdConfig configFor(String screenName) {
        // The same screen name always gives the same config, so caching, showing and the cache
        // check all refer to the same ad.
        return AdConfig.createWith(screenName, true, AdFormat.VIDEO);
    }

    //endregion

    //region bridge

    private static synchronized void ensureBridge() {
        // After the first call this returns at once, so the bridge delegates are set on AdManager
        // a single time.
        if (bridgeRegistered) return;
        bridgeRegistered = true;
        AdManager m = AdManager.getInstance();
        // The video and interstitial adapters below map their events the same way and drop the
        // isRewarded argument.
        m.setVideoAdDelegate(new VideoAd.VideoAdDelegate() {
            public void videoAdCachingCompleted(String s, boolean r, double reward) {
                // Success carries an empty error string.
                cachingResult(s, true, reward, "");
            }

            public void videoAdCachingFailed(String s, boolean r, String error) {
                // Failure reports a reward of 0.
                cachingResult(s, false, 0, error);
            }

            public void videoAdDisplayed(String s, boolean r) {
                displayedResult(s, true, "");
            }

            public void videoAdFailedToShow(String s, boolean r, String error) {
                displayedResult(s, false, error);
            }

            public void videoAdGratified(String s, boolean r, double reward) {
                gratified(s, reward);
            }

            public void videoAdSkipped(String s, boolean r) {
                // Skip and completion are only recorded here; the screen delegate learns of them
                // through the isAdCompleted flag of adClosed.
                completed.put(s, false);
            }

            public void videoAdCompleted(String s, boolean r) {
                completed.put(s, true);
            }

            public void videoAdClosed(String s, boolean r) {
                closed(s);
            }

            public void videoAdClicked(String s, boolean r) {
                clicked(s);
            }
        });
        m.setInterstitialDelegate(new Interstitial.InterstitialDelegate() {
            public void interstitialCachingCompleted(String s, boolean r, double reward) {
                cachingResult(s, true, reward, "");
            }

            public void interstitialCachingFailed(String s, boolean r, String error) {
                cachingResult(s, false, 0, error);
            }

            public void interstitialDisplayed(String s, boolean r) {
                displayedResult(s, true, "");
            }

            public void interstitialFailedToShow(String s, boolean r, String error) {
                displayedResult(s, false, error);
            }

            public void interstitialGratified(String s, boolean r, double reward) {
                gratified(s, reward);
            }

            public void interstitialSkipped(String s, boolean r) {
                completed.put(s, false);
            }

            public void interstitialCompleted(String s, boolean r) {
                completed.put(s, true);
            }

            public void interstitialClosed(String s, boolean r) {
                closed(s);
            }

            public void interstitialClicked(String s, boolean r) {
                clicked(s);
            }
        });
        // A banner's load outcome is reported as a display result, and its state changes go to
        // bannerState.
        m.setBannerAdDelegate(new Banner.BannerAdDelegate() {
            public void bannerLoaded(String s) {
                displayedResult(s, true, "");
            }

            public void bannerLoadFailed(String s, String error) {
                displayedResult(s, false, error);
            }

            public void bannerClicked(String s) {
                clicked(s);
            }

            public void bannerStateChanged(String s, String state) {
                bannerState(s, state);
            }
        });
    }

    private static void cachingResult(String screen, boolean ok, double reward, String error) {
        NativeAdsDelegate nativeDelegate = nativeDelegates.get(screen);
        // remove returns true only if the screen was pending, so one result consumes the mark.
        // Example: requestNativeAd("a") followed by a caching success for "a" calls deliverNative
        // and returns. A second success for "a" falls through to the screen delegate, if there is
        // one.
        if (nativePending.remove(screen) && nativeDelegate != null) {
            if (ok) deliverNative(screen, nativeDelegate);
            else nativeDelegate.adFailed(screen, error);
            return;
        }
        // Ordinary caching results, and pending ones whose native delegate is gone, reach the
        // screen delegate.
        TellalinAdDelegate d = delegates.get(screen);
        if (d != null) d.adCachingResult(screen, ok, reward, error);
    }

    private static void displayedResult(String screen, boolean ok, String error) {
        TellalinAdDelegate d = delegates.get(screen);
        if (d != null) d.adDisplayedResult(screen, ok, error);
    }

    private static void gratified(String screen, double reward) {
        TellalinAdDelegate d = delegates.get(screen);
        if (d != null) d.adGratified(screen, reward);
    }

    private static void clicked(String screen) {
        TellalinAdDelegate d = delegates.get(screen);
        if (d != null) d.adClicked(screen);
    }

    private static void bannerState(String screen, String state) {
        TellalinAdDelegate d = delegates.get(screen);
        // Delegates that are not BannerAdDelegate ignore state changes.
        if (d instanceof BannerAdDelegate) {
            BannerAdDelegate b = (BannerAdDelegate) d;
            // Any state other than expanded or resized, including null, is treated as collapsed.
            if ("expanded".equals(state)) b.bannerExpanded(screen);
            else if ("resized".equals(state)) b.bannerResized(screen);
            else b.bannerCollapsed(screen);
        }
    }

    private static void closed(String screen) {
        // Removing the flag keeps it from carrying over to the next ad on this screen. With no
        // record, done is null and both delegates get false.
        Boolean done = completed.remove(screen);
        NativeAdsDelegate n = nativeDelegates.get(screen);
        // The native delegate is told first, then the screen delegate, so both can fire for one
        // close.
        if (n != null) n.adClosed(screen, done != null && done);
        TellalinAdDelegate d = delegates.get(screen);
        if (d != null) d.adClosed(screen, done != null && done);
    }

    private static void deliverNative(final String screen, final NativeAdsDelegate delegate) {
        // Rebuilds the same config the cache request used, so network.isAdCached matches it.
        final AdConfig config = configFor(screen);
        List<AdNetwork> networks = AdManager.getInstance().getAdNetworks();
        if (networks != null) {
            // The first network in list order that has the ad cached is used. Its campaign is
            // requested through showAdInContainer, and the method returns without trying the
            // others.
            for (final AdNetwork network : networks) {
                if (network.isAdCached(config)) {
                    network.showAdInContainer(config, new Callbacks.WithSuccessAndFailure<AdCampaign, String>() {
                        @Override
                        public void onSuccess(AdCampaign campaign) {
                            // The native ad bundles the campaign with the config and the info of
                            // the network that served it.
                            TellalinNativeAd ad = new TellalinNativeAd();
                            ad.adCampaign = campaign;
                            ad.adConfig = config;
                            ad.adNetworkInfo = network.getAdNetworkInfo();
                            delegate.adReady(screen, ad);
                        }

                        @Override
                        public void onFailure(String error) {
                            delegate.adFailed(screen, error);
                        }
                    });
                    return;
                }
            }
        }
        // Reached when the network list is null or no network reports a cached ad.
        delegate.adFailed(screen, "no cached native ad for " + screen);
    }

    //endregion
}
