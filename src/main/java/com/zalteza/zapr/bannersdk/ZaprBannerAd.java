/*
 * Shows HTML ads in a custom view, as a banner inside this view or full screen in a dialog for
 * interstitials. loadAd checks a chain of gates (a request already running, an ad already loaded,
 * a block countdown), validates the ad unit id and makes sure an advertising id is cached, then
 * loadAdInternal reads the settings model and makeAdRequest posts a JSON request on a shared
 * executor. mNetworkListener gets the result on a worker thread and posts every state change to
 * the main thread through mHandler; a good banner response goes to displayAdCreative, while an
 * interstitial waits for showInterstitialAd. The web view client's onPageFinished then fires
 * impression trackers, starts the refresh timer and clears the in-process flag. The flags
 * isAdLoaded, isRequestInProcess and timeToBlockRequest, together with adResponse and
 * originalRequest, are the state that every path reads and resets.
 */
package com.zalteza.zapr.bannersdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalteza.zapr.bannersdk.net.BannerAdResponse;
import com.zalteza.zapr.bannersdk.net.BannerAdResponseParser;
import com.zalteza.zapr.bannersdk.net.TrackerNetRequestListener;
import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zapr.basesdk.Constants;
import com.zalteza.zapr.basesdk.InAppBrowser;
import com.zalteza.zapr.basesdk.LocationManager;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.adsettings.AdUnitsModel;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManager;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManagerModel;
import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.datamodels.Event;
import com.zalteza.zapr.basesdk.event.eventutils.EventsUncaughtExceptionHandler;
import com.zalteza.zapr.basesdk.model.LocationValue;
import com.zalteza.zapr.basesdk.model.UserInfo;
import com.zalteza.zapr.basesdk.net.GenericHttpRequest;
import com.zalteza.zapr.basesdk.net.GenericHttpResponse;
import com.zalteza.zapr.basesdk.net.NetworkError;
import com.zalteza.zapr.basesdk.net.NetworkRequestListener;
import com.zalteza.zapr.basesdk.net.NetworkRequestWorker;
import com.zalteza.zapr.basesdk.net.RequestPoolExecutor;
import com.zalteza.zapr.basesdk.net.TrackerRequest;
import com.zalteza.zapr.basesdk.ui.ZaprWebView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds at most one child, the ad web view, laid out to fill the view's bounds. The width and
 * height recorded in onLayout are sent as the banner's maximum size. A request made before the
 * first layout therefore sends neither size, unless the ad is an interstitial, which uses the
 * screen size instead.
 */
public class ZaprBannerAd extends ViewGroup {

    /**
     * Enum for the Ad State
     */
    private enum AdState {
        LIVE_AD(1),
        TEST_AD(2),
        BLOCKED(0);

        private AdState(int val) {
            value = val;
        }

        private int value;

        public int getValue() {
            return value;
        }
    }

    private static final String TAG = ZaprBannerAd.class.getSimpleName();


    //API base URL
    private static final String AD_SERVER_BASE_URL = "https://ads.adserver.example/serve";

    /**
     * Max refresh time in seconds
     */
    private static final int MAX_REFRESH_TIME_SEC = 300;

    /**
     * Min refresh time in seconds
     */
    private static final int MIN_REFRESH_TIME_SEC = 10;

    /**
     * Min refresh time in milliseconds
     */
    private static final int MIN_REFRESH_TIME_MILLIS = 10000;

    /**
     * Ad Unit id (Slot Id)
     */
    private String adUnitId;

    /*
    AdUnit Related Settings
     */
    private boolean mIsInterstitial = false;

    /**
     * 0 turns auto refresh off. Any other value has gone through setAdRefreshTime and lies between
     * 10 and 300 seconds. Refresh timers and screen receivers are only set up while the value is
     * in that range.
     */
    private int adRefreshTime = 0;

    /*
    Ad Refresh will wont happen if current Ad view is not visible, In that case,
    Remaining time will be saved here and on visibility change, we will start a timer for remaining time
     */
    private long adRefreshRemainingTime = -1;

    /*
    Whether an ad has been loaded and is being displayed currently.
    */
    protected AtomicBoolean isAdLoaded;

    /*
    Whether a request for new Ad is in process.
    The request can be pending fetch or fetching from server is going on.
    */
    private AtomicBoolean isRequestInProcess;

    /*
    AdListener
     */
    private ZaprBannerAdEventListener mListener;
    /**
     * Both listeners can be set at once, and every failure path calls each listener that is
     * non-null, so one failure can reach both.
     */
    private ZaprInterstitialAdEventListener mInterstitialListener;

    /**
     * Boolean to check whether to auto reload banner if a network error occurred
     */
    private boolean autoRetryOnError = false;

    /*
    Device info
     */
    private String userAgent;

    /*
    User specific information
     */
    private UserInfo userInfo;

    /*
    Context of hosting app
     */
    private Context mContext;

    /*
    To display Ad html content
     */
    private ZaprWebView mWebView;

    /*
    Current view visibility
     */
    private int adViewVisibility = View.GONE;

    /*
    Size of Ad container in which Ad webview will be added
     */
    private int adContainerWidth;
    /**
     * Set from the view size in onLayout, or from the screen size for interstitials in
     * formAdRequestJson; 0 means the size is unknown, and the request then leaves out wmax or
     * hmax.
     */
    private int adContainerHeight;

    /*
    Original Ad Request which has been made to server
     */
    private GenericHttpRequest originalRequest;
    /*
    Normalized Ad Response
     */
    private BannerAdResponse adResponse;

    /**
     * Overridden by the adServerUrl XML attribute, by setAdServerUrl and by the on-device
     * banner_ad_server_url property in loadAd. makeAdRequest sends the request here, while
     * getAdServerUrl, which is used for event logging, prefers URLs from the settings model.
     */
    private String adServerBaseUrl = AD_SERVER_BASE_URL;

    /**
     * Read only in onAttachedToWindow, where it makes a banner with an ad unit id start loading as
     * soon as it is attached.
     */
    private boolean mAutoLoadFromXml = false;

    /**
     * When false, an interstitial is shown as soon as its response arrives, without a
     * showInterstitialAd call from the app.
     */
    private boolean mShouldWaitToShowInterstitialAd = true;
    /**
     * Set true when an interstitial response is ready; showInterstitialAd and network errors clear
     * it, so each loaded interstitial can be shown once.
     */
    private boolean mCanShowInterstitialAd = false;

    /**
     * Chooses where http and https links from the creative open: in an InAppBrowser when true,
     * otherwise through an ACTION_VIEW intent.
     */
    private boolean useInAppBrowser = true;

    private InAppBrowserEventListener mInAppBrowserListener;

    /**
     * Value set by the app; isLocationDetectionEnabled overwrites it whenever the settings model
     * has a detectLocation value.
     */
    private boolean locationDetectionEnabled = true;

    private boolean deviceIdDetection = true;

    /**
     * The value given by the app; isTestModeEnabled() rewrites it from the request status each
     * time it is read.
     */
    private boolean isTestModeEnabled = false;

    /**
     * When true, each accepted loadAd asks for coarse location, and only when location detection
     * is on.
     */
    private boolean isRequestForPermissionsEnabled = true;

    /**
     * Handler on the main thread
     */
    private Handler mHandler;

    /**
     * A new dialog is built for each interstitial display; the old one is dismissed first.
     */
    private InterstitialAdDialog mInterstitialDialog;

    /**
     * Opaque black in ARGB. It is read when an InterstitialAdDialog is built, so a change applies
     * to the next display, not to a dialog that is already showing.
     */
    protected int mInterstitialAdBackgroundColor = 0xff000000;

    /**
     * Told when a request is rejected because an ad is already loaded, and given the block time in
     * seconds whenever requests are blocked.
     */
    private AdStatusListener mAdStatusListener;
    /**
     * Level read from on-device custom properties; none means loadAd leaves the SDK log level
     * alone.
     */
    private Log.LOG_LEVEL mOnDeviceLogLevel = Log.LOG_LEVEL.none;
    /**
     * Read once, in initialize. loadAd uses the log_level, banner_ad_server_url and test_ads keys.
     */
    private Map<String, String> mOnDeviceCustomProperties = null;

    /**
     * Source of the settings model. It is only set when a context is available.
     */
    private BaseSettingsManager mBaseSettingsManager;
    /**
     * Refreshed by each loadAdInternal call and null until the first one. Every reader checks for
     * null and falls back to the view's own fields.
     */
    private BaseSettingsManagerModel mBaseSettingsManagerModel;

    //In seconds
    private int mAdRequestBlockTimeInSec = 10;
    /**
     * Block durations in seconds, 10 after certain server error codes and 3 after network errors
     * by default. setAdRequestBlockTimes sets them, and setCustomBannerAdSettings overwrites them
     * on each request with any settings value of 0 or more.
     */
    private int mAdRequestBlockTimeForNwErrorInSec = 3;

    /**
     * Separate listeners receive the results of the impression and click tracker requests sent in
     * fireImpressionTrackers and fireClickTrackers.
     */
    private TrackerNetRequestListener mImpressionTrackerListener = new TrackerNetRequestListener();
    private TrackerNetRequestListener mClickTrackerListener = new TrackerNetRequestListener();

    /*
    Countdown timer
     */
    private CountDownTimer mCountDownTimer;

    /*
    Countdown timer for Ad request blocking time
     */
    private CountDownTimer mCountDownTimerBlockAdRequest;

    /*
    Time to block new Ad request
     */
    private AtomicInteger timeToBlockRequest;

    /**
     * Called on an executor thread. Each branch posts its field writes and callbacks to the main
     * thread through mHandler, so listeners are always called on the main thread.
     */
    private NetworkRequestListener mNetworkListener = new NetworkRequestListener() {

        /*
         * Process the ad network response
         */
        @Override
        public void onNetworkRequestComplete(final GenericHttpResponse response, final GenericHttpRequest originalHttpRequest) {

            // Built on the worker thread and captured by the posted runnables, which add the
            // outcome to it before logging.
            final Event.EventBuilder eventBuilder = new Event.EventBuilder();
            eventBuilder.setAdUnitId(getAdUnitId())
                    .setAdFormat(mIsInterstitial ? Constants.AD_FORMAT.interstitial.name() : Constants.AD_FORMAT.banner.name())
                    .setRequestUrl(getAdServerUrl());

            // Only a non-null body with a JSON content type is parsed; anything else, including a
            // null response, goes to the 1005 branch at the end.
            if (response != null && response.responseData != null &&
                    !TextUtils.isEmpty(response.contentType) && response.contentType.contains("application/json")) {

                // Parsed here on the worker thread, so the main thread only receives the finished
                // object.
                final BannerAdResponse parsedResponse = BannerAdResponseParser.parserBannerAdResponse(response);
                // Posted before any of the result runnables below. Because the handler runs posts
                // in order, adResponse and originalRequest already hold this response when the
                // error branch reads adResponse.errorCode and when displayAd reads
                // originalRequest.
                mHandler.post(new Runnable() {
                    public void run() {
                        originalRequest = originalHttpRequest;
                        adResponse = parsedResponse;
                    }
                });

                // A null result from the parser means the JSON could not be read; both listeners
                // get code 1006.
                if (parsedResponse == null) {

                    mHandler.post(new Runnable() {
                        public void run() {

                            // Checks that the state flags exist before touching them, since this
                            // runs later on the main thread.
                            if (isAdLoaded != null && isRequestInProcess != null) {

                                // compareAndSet(true, false) has the same effect as setting false;
                                // if the flag is already false it stays false.
                                isAdLoaded.compareAndSet(true, false);
                                isRequestInProcess.compareAndSet(true, false);

                                if (mListener != null) {

                                    if (eventBuilder != null)
                                        eventBuilder.setEvent("ads").setAction("ad_failed")
                                                .setEventMsg(String.valueOf(1006));

                                    // Failures are reported only through the listener; the request
                                    // gate is already open again because both flags were cleared
                                    // above.
                                    mListener.onFailedToLoadBannerAd(1006, "Error in response parsing");
                                }
                                if (mInterstitialListener != null) {

                                    if (eventBuilder != null)
                                        eventBuilder.setEvent("ads").setAction("ad_failed")
                                                .setEventMsg(String.valueOf(1006));

                                    // The interstitial listener gets the same 1006 code and
                                    // message that the banner listener gets.
                                    mInterstitialListener.onFailedToLoadInterstitialAd(1006, "Error in response parsing");
                                }
                            }
                        }
                    });

                } else {
                    //Error occurred on ad server
                    if (parsedResponse.errorCode >= 0) {

                        // errorDesc from the server is used as the message when present, otherwise
                        // a generic text.
                        final String errorMsg = TextUtils.isEmpty(parsedResponse.errorDesc) ? "Unable to serve ad" : parsedResponse.errorDesc;

                        // Server errors are shown by an errorCode of 0 or more; a negative code
                        // means success and takes the else branch.
                        mHandler.post(new Runnable() {
                            public void run() {

                                // If destroy has cleared adResponse in between, this runnable does
                                // nothing and no listener is called.
                                if (adResponse != null && isAdLoaded != null && isRequestInProcess != null && timeToBlockRequest != null) {

                                    final int errCode = adResponse == null ? 1000 : adResponse.errorCode;

                                    isAdLoaded.compareAndSet(true, false);
                                    isRequestInProcess.compareAndSet(true, false);

                                    //Block ad request with default time slot if any of the following error occur
                                    if (errCode == 1001 || errCode == 1009 || errCode == 1007) {

                                        timeToBlockRequest.set(mAdRequestBlockTimeInSec);
                                        blockAdRequest(timeToBlockRequest.get());

                                        if (mAdStatusListener != null) {
                                            mAdStatusListener.adRequestBlocked(mAdRequestBlockTimeInSec);
                                        }
                                    }

                                    if (mListener != null) {

                                        if (eventBuilder != null)
                                            eventBuilder.setEvent("ads").setAction("ad_failed")
                                                    .setEventMsg(String.valueOf(errCode));

                                        // Banner listeners receive the server's own error code,
                                        // not a local one.
                                        mListener.onFailedToLoadBannerAd(errCode,
                                                errorMsg != null ? errorMsg : "Error");
                                    }
                                    if (mInterstitialListener != null) {

                                        if (eventBuilder != null)
                                            eventBuilder.setEvent("ads").setAction("ad_failed")
                                                    .setEventMsg(String.valueOf(errCode));

                                        // Interstitial listeners get the same code and message.
                                        mInterstitialListener.onFailedToLoadInterstitialAd(errCode,
                                                errorMsg != null ? errorMsg : "Error");
                                    }
                                }
                            }
                        });
                    } else {

                        // Success path. It runs after the runnable above has stored adResponse,
                        // which displayAdCreative reads.
                        mHandler.post(new Runnable() {
                            public void run() {

                                if (isAdLoaded != null && isRequestInProcess != null && eventBuilder != null)
                                    eventBuilder.setEvent("ads").setAction("ad_response_received");

                                if (mContext != null) {
                                    EventsManager eventsManager = EventsManager.getInstance(mContext.getApplicationContext());
                                    if (eventsManager != null && eventBuilder != null) {
                                        eventsManager.logEvent(eventBuilder.buildEventForDebug());
                                    }
                                }

                                // Once true, loadAd rejects new requests until the flag is cleared
                                // by refreshBannerTask, by a failure or by dismissing the
                                // interstitial dialog.
                                isAdLoaded.compareAndSet(false, true);

                                // An interstitial is not rendered yet. It is marked as ready to
                                // show, the request gate reopens and any block countdown is
                                // cancelled.
                                if (mIsInterstitial) {
                                    mCanShowInterstitialAd = true;
                                    isRequestInProcess.compareAndSet(true, false);

                                    resetTimeToBlockAdRequest();

                                    if (mInterstitialListener != null) {
                                        mInterstitialListener.onInterstitialAdLoaded();
                                    }

                                    // loadInterstitialAd(false) arrives here and shows the ad at
                                    // once.
                                    if (!mShouldWaitToShowInterstitialAd) {
                                        showInterstitialAd();
                                    }
                                } else {
                                    // A banner is rendered right away; isRequestInProcess stays
                                    // true until the web view finishes loading the page.
                                    displayAdCreative();
                                }
                            }
                        });
                    }
                }
            } else {
                // Null response, missing body or a non-JSON content type: both flags are cleared
                // and listeners get code 1005.
                mHandler.post(new Runnable() {
                    public void run() {
                        isAdLoaded.compareAndSet(true, false);
                        isRequestInProcess.compareAndSet(true, false);

                        if (mListener != null) {
                            eventBuilder.setEvent("ads").setAction("ad_failed")
                                    .setEventMsg(String.valueOf(1005));
                            mListener.onFailedToLoadBannerAd(1005, "Invalid response received");
                        }

                        if (mInterstitialListener != null) {
                            eventBuilder.setEvent("ads").setAction("ad_failed")
                                    .setEventMsg(String.valueOf(1005));
                            mInterstitialListener.onFailedToLoadInterstitialAd(1005, "Invalid response received");
                        }
                    }
                });
            }
        }

        // Network failures always start a block of mAdRequestBlockTimeForNwErrorInSec seconds, 3
        // by default, before the listeners are called.
        @Override
        public void onNetworkErrorOccurred(final NetworkError error, GenericHttpRequest originalHttpRequest) {

            mHandler.post(new Runnable() {
                public void run() {

                    NetworkError netError = error;
                    Event.EventBuilder eventBuilder = new Event.EventBuilder();
                    eventBuilder.setAdUnitId(getAdUnitId())
                            .setAdFormat(mIsInterstitial ? Constants.AD_FORMAT.interstitial.name() : Constants.AD_FORMAT.banner.name())
                            .setRequestUrl(getAdServerUrl());

                    // A previously loaded interstitial can no longer be shown after a failed
                    // request.
                    if (mIsInterstitial) {
                        mCanShowInterstitialAd = false;
                    }
                    isAdLoaded.compareAndSet(true, false);
                    isRequestInProcess.compareAndSet(true, false);

                    timeToBlockRequest.set(mAdRequestBlockTimeForNwErrorInSec);
                    blockAdRequest(timeToBlockRequest.get());

                    if (mAdStatusListener != null) {
                        mAdStatusListener.adRequestBlocked(mAdRequestBlockTimeForNwErrorInSec);
                    }

                    if (mListener != null)
                        mListener.onFailedToLoadBannerAd(netError.errorCode, netError.errorMessage);

                    if (mInterstitialListener != null)
                        mInterstitialListener.onFailedToLoadInterstitialAd(netError.errorCode, netError.errorMessage);

                    eventBuilder.setEvent("ads").setAction("network_failed");

                    // Retries only banners whose refresh time is in the 10 to 300 second range.
                    // The retry timer is set to 10000 ms with forceLoad, which is longer than the
                    // default 3 second block, so the block has run out by then.
                    if (autoRetryOnError && !mIsInterstitial && adRefreshTime >= MIN_REFRESH_TIME_SEC && adRefreshTime <= MAX_REFRESH_TIME_SEC) {
                        startAdRefreshTimer(MIN_REFRESH_TIME_MILLIS, true);

                        eventBuilder.setEventMsg("Failed to auto reload banner. Retry will happen after" + MIN_REFRESH_TIME_SEC + " seconds");
                    }

                    if (mContext != null) {
                        EventsManager eventsManager = EventsManager.getInstance(mContext.getApplicationContext());
                        if (eventsManager != null && eventBuilder != null)
                            eventsManager.logEvent(eventBuilder.buildEventForDebug());
                    }
                }
            });

        }
    };

    /**
     * Handles taps on this view itself. Unlike link taps in the web view, it only tells the banner
     * listener, not the interstitial listener.
     */
    private OnClickListener mAdClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (adResponse != null) {
                Log.i(TAG, (mIsInterstitial ? "Interstitial" : "Banner") + " Ad Clicked");

                // Click trackers are sent at most once per response, because fireClickTrackers
                // sets the list to null after sending it.
                if (null != adResponse.clickTrackers) {
                    fireClickTrackers();
                }

                if (mListener != null)
                    mListener.onBannerAdClicked();

                if (mContext != null) {

                    EventsManager eventsManager = EventsManager.getInstance(mContext.getApplicationContext());
                    Event.EventBuilder eventBuilder = new Event.EventBuilder();
                    eventBuilder.setAdUnitId(getAdUnitId())
                            .setEvent("ads")
                            .setAction("ad_clicked")
                            .setRequestUrl(getAdServerUrl())
                            .setAdFormat(mIsInterstitial ? Constants.AD_FORMAT.interstitial.name() : Constants.AD_FORMAT.banner.name());

                    if (eventsManager != null)
                        eventsManager.logEvent(eventBuilder.buildEventForDebug());
                }
            }
        }
    };

    /**
     * Passes browser events to the app's listener and restarts auto refresh, which openUrlInternal
     * paused before opening the browser.
     */
    private InAppBrowser.InAppBrowserEventDelegate mBrowserEventListener = new InAppBrowser.InAppBrowserEventDelegate() {

        @Override
        public void inAppBrowserClosed(InAppBrowser inAppBrowser) {

            // A remaining time of -1 means no refresh is pending. A timer that is already running
            // is not replaced.
            if (adRefreshRemainingTime >= 0 && mCountDownTimer == null) {
                startAdRefreshTimer(adRefreshRemainingTime, false);
            }

            if (mInAppBrowserListener != null)
                mInAppBrowserListener.inAppBrowserClosed();
        }

        @Override
        public void inAppBrowserOpenUrlInNativeBrowser(InAppBrowser inAppBrowser, String url) {
            if (mInAppBrowserListener != null)
                mInAppBrowserListener.openingUrlInnativeBrowser(url);
        }
    };

    /**
     * WebViewClient to capture close event on html pages
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        // Set in onPageStarted so that the about:blank page loaded by clear() does not count as an
        // ad shown in onPageFinished.
        private boolean isLoadingBlank = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The in-app path is used only for URLs whose scheme starts with http, which covers
            // https. Other schemes, strings that fail URI parsing, and all links when the in-app
            // browser is off fall through to an ACTION_VIEW intent.
            if (useInAppBrowser) {
                //URL without valid syntax throws URISyntaxException, so handling it via try catch
                try {
                    URI uri = new URI(url);

                    if (uri.getScheme().startsWith("http")) {
                        // Cancels the refresh timer before opening the browser, so the banner does
                        // not change while the landing page is open.
                        openUrlInternal(url);

                        fireClickTrackers();

                        if (mListener != null) {
                            mListener.onBannerAdClicked();
                        }

                        if (mIsInterstitial && mInterstitialListener != null) {
                            mInterstitialListener.onInterstitialAdClicked();
                        }

                        if (mContext != null) {

                            EventsManager eventsManager = EventsManager.getInstance(mContext.getApplicationContext());
                            Event.EventBuilder eventBuilder = new Event.EventBuilder();
                            eventBuilder.setAdUnitId(getAdUnitId())
                                    .setEvent("ads")
                                    .setAction("ad_clicked")
                                    .setRequestUrl(getAdServerUrl())
                                    .setAdFormat(mIsInterstitial ? Constants.AD_FORMAT.interstitial.name() : Constants.AD_FORMAT.banner.name());

                            if (eventsManager != null)
                                eventsManager.logEvent(eventBuilder.buildEventForDebug());
                        }

                        // Returning true keeps the web view on the ad instead of loading the link
                        // itself.
                        return true;
                    }

                } catch (URISyntaxException e) {
                   //ignore
                }
            }

            // An external app handles the link, but only if Util finds an activity for the intent;
            // otherwise the click is only logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            if (Util.isIntentValid(intent, mContext)) {
                mContext.startActivity(intent);
            } else {
                Log.e(TAG, "Unable to open URL in Native browser. No valid activity found for Intent.");
            }

            // The click is still counted, and trackers and listeners are still called, even when
            // no activity could open the URL.
            fireClickTrackers();

            if (mListener != null) {
                mListener.onBannerAdClicked();
            }

            if (mIsInterstitial && mInterstitialListener != null) {
                mInterstitialListener.onInterstitialAdClicked();
            }

            if (mContext != null) {

                EventsManager eventsManager = EventsManager.getInstance(mContext.getApplicationContext());
                Event.EventBuilder eventBuilder = new Event.EventBuilder();
                eventBuilder.setAdUnitId(getAdUnitId())
                        .setEvent("ads")
                        .setAction("ad_clicked")
                        .setEventMsg("ad_open_native_browser")
                        .setRequestUrl(getAdServerUrl())
                        .setAdFormat(mIsInterstitial ? Constants.AD_FORMAT.interstitial.name() : Constants.AD_FORMAT.banner.name());

                if (eventsManager != null)
                    eventsManager.logEvent(eventBuilder.buildEventForDebug());
            }


            // The web view never loads a clicked link itself; every tap that reaches here ends
            // with true.
            return true;
        }

        @Override
        public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Stored per page start, so a later real page, whose URL differs, sets it back to
            // false.
            isLoadingBlank = "about:blank".equalsIgnoreCase(url);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);

            //Ignore invalid url attempts (like about:blank)
            if ((isLoadingBlank && "about:blank".equalsIgnoreCase(url))) return;

            // track event to view impression and start auto refresh for ad banner
            ZaprBannerAd.this.setVisibility(View.VISIBLE);
            // Fires only on the first finished load of each response, because the tracker list is
            // set to null after sending.
            fireImpressionTrackers();

            // The refresh time is in seconds and the timer takes milliseconds: 30 seconds becomes
            // a 30000 ms timer. Interstitials never refresh.
            if (mIsInterstitial == false && adRefreshTime >= MIN_REFRESH_TIME_SEC && adRefreshTime <= MAX_REFRESH_TIME_SEC) {
                //Start Ad refresh timer
                startAdRefreshTimer(adRefreshTime * 1000, false);
            }

            // The request ends here for banners; isAdLoaded stays true until refreshBannerTask
            // clears it.
            isRequestInProcess.compareAndSet(true, false);

            // Reopens the loadAd gate 10 seconds after the page finishes. A loadAd call 5 seconds
            // after the ad appears is rejected as too frequent.
            refreshBannerTask();
            // A successful display cancels any countdown that is still blocking requests.
            resetTimeToBlockAdRequest();

            if (mListener != null) {
                mListener.onBannerAdLoaded();
            }

            // Called whenever an interstitial listener is set, so with both listeners set, one
            // page load raises both events.
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialAdShown();
            }

            // For interstitials, displayAd has already created the dialog and shown its progress
            // bar.
            if (mIsInterstitial) {
                // dismiss Progress bar
                mInterstitialDialog.showProgressBar(false);
            }

            if (mContext != null) {

                EventsManager eventsManager = EventsManager.getInstance(mContext.getApplicationContext());
                Event.EventBuilder eventBuilder = new Event.EventBuilder();
                eventBuilder.setAdUnitId(getAdUnitId())
                        .setRequestUrl(getAdServerUrl())
                        .setAdFormat(mIsInterstitial ? Constants.AD_FORMAT.interstitial.name() : Constants.AD_FORMAT.banner.name())
                        .setEvent("ads")
                        .setAction("ad_shown");

                if (eventsManager != null)
                    eventsManager.logEvent(eventBuilder.buildEventForDebug());
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // A load error only hides the interstitial progress bar; no failure callback is sent
            // and the flags are left as they are.
            super.onReceivedError(view, request, error);

            if (mIsInterstitial) {
                // dismiss Progress bar
                mInterstitialDialog.showProgressBar(false);
            }
        }
    };

    /**
     * Logs creative console output and cancels JavaScript alerts, so no alert dialog is ever shown
     * over the host app.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks the message as handled by this client.
            Log.d(TAG, "JS Console Message:: " + consoleMessage.message());
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Log.d(TAG, "JS Alert Dialog:: " + message);
            // cancel() ends the alert as if the user dismissed it; the script continues without a
            // dialog being shown.
            result.cancel();
            return true;
        }
    };

    /**
     * Constructor
     * Initialize ad banner Impresstion object
     *
     * @param context
     */
    public ZaprBannerAd(Context context) {
        super(context);
        // Programmatic construction starts as a banner; subclasses can call initialize with true
        // for interstitials.
        initialize(context, false);
    }

    /**
     * set banner attributes set as xml
     */
    public ZaprBannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, false);
        // Attributes are applied after initialize, so XML values replace the defaults set there.
        setAttributes(attrs);
    }

    /**
     * set banner attributes set as xml
     */
    public ZaprBannerAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, false);
        setAttributes(attrs);
    }

    /**
     * Attributes are read with a null namespace, so they are matched by bare name. A positive
     * adRefreshInterval is clamped: 5 becomes 10 and 600 becomes 300.
     */
    protected void setAttributes(AttributeSet attrs) {

        // Nothing is read in the layout editor preview.
        if (isInEditMode()) return;

        // get adUnitId attribute from xml
        String adUnitIdAttbVal = attrs.getAttributeValue(null, "adUnitId");
        if (!TextUtils.isEmpty(adUnitIdAttbVal)) {
            this.adUnitId = adUnitIdAttbVal;
        }

        // get adServerUrl attribute from xml
        String baseUrlAttrbVal = attrs.getAttributeValue(null, "adServerUrl");
        if (!TextUtils.isEmpty(baseUrlAttrbVal)) {
            this.adServerBaseUrl = baseUrlAttrbVal;
        }

        // getAutoLoad attribute from xml
        mAutoLoadFromXml = attrs.getAttributeBooleanValue(null, "autoLoad", false);

        //getRefresh Time attribute from xml
        int refreshTime = attrs.getAttributeIntValue(null, "adRefreshInterval", 0);
        //valid refresh time
        if (refreshTime > 0) {
            setAdRefreshTime(refreshTime);
        }
    }

    /**
     * Sets the Ads type.
     *
     * @param isInterstitial
     */
    public void setIsInterstitial(boolean isInterstitial) {
        // Changes only the format flag; it affects the next request, the click callbacks and
        // whether a dialog is used.
        mIsInterstitial = isInterstitial;
    }

    /**
     * To initialize the object
     * Set default configurations and Listeners
     *
     * @param context
     */
    protected void initialize(Context context, boolean isInterstitial) {

        // Sets up flags, the handler and device properties; the three constructors call it before
        // anything else.
        mContext = context;

        if(mContext != null) {
            // Replaces the process-wide default handler for uncaught exceptions, on every thread
            // without its own handler, each time a view is built.
            Thread.setDefaultUncaughtExceptionHandler(EventsUncaughtExceptionHandler.getInstance(mContext.getApplicationContext()));
        }

        // Initialize state flags
        isAdLoaded = new AtomicBoolean();
        // The flags start false and the block counter starts at 0, so the first loadAd passes all
        // gates.
        isRequestInProcess = new AtomicBoolean();
        timeToBlockRequest = new AtomicInteger();

        mIsInterstitial = isInterstitial;

        //Initialize settings manager
        if (mContext != null) {
            mBaseSettingsManager = BaseSettingsManager.getInstance(mContext.getApplicationContext());
        }

        // The editor preview skips everything that needs a running app, including the main thread
        // handler.
        if (!isInEditMode()) {

            // Bound to the main looper, so posts from executor threads run on the UI thread.
            mHandler = new Handler(Looper.getMainLooper());
            this.setOnClickListener(mAdClickListener);
            // The user agent is fetched once per view and sent both as a header and in the device
            // JSON.
            userAgent = Util.fetchUserAgent(mContext);

            // Initialize advertising identifier info
            if (mContext != null) {
                // Starts fetching the advertising id early; checkForAdvertisingId later reads the
                // cached value.
                Util.requestAdvertisingIdInfo(mContext.getApplicationContext());
            }

            if (mContext != null) {
                mOnDeviceCustomProperties = Log.getOnDeviceCustomProperties(mContext.getApplicationContext());

                // An unknown log_level string still goes through Log.getLogLevelValueForString,
                // and loadAd applies whatever level it returns unless it is none.
                if (mOnDeviceCustomProperties != null && mOnDeviceCustomProperties.containsKey("log_level")) {
                    mOnDeviceLogLevel = Log.getLogLevelValueForString(mOnDeviceCustomProperties.get("log_level"));
                }
            }
        }

        // log sdk version
        Log.i(TAG, "SDK VERSION : 3.2.1");
    }

    /**
     * to set ad events listener
     * @param listener null by default
     */
    public void setBannerAdEventListener(ZaprBannerAdEventListener listener) {
        // Listeners are cleared by destroy, so they must be set again if the view is reused after
        // that.
        mListener = listener;
    }

    protected void setInterstitialAdEventListener(ZaprInterstitialAdEventListener listener) {
        mInterstitialListener = listener;
    }

    public void setInAppBrowserListener(InAppBrowserEventListener inAppBrowserListener) {
        this.mInAppBrowserListener = inAppBrowserListener;
    }

    public void setAdStatusListener(AdStatusListener adStatusListener) {
        this.mAdStatusListener = adStatusListener;
    }

    /**
     * Sets the ad unit Id for this ad.
     * This ID should be provided by the ad network.
     *
     * @param adUnitId AdUnit id(slot id) provided by the ad network
     */
    public void setAdUnitId(String adUnitId) {
        // A null or empty id is ignored and the previous id is kept; other values are stored
        // trimmed, so " 123 " becomes "123".
        if (!TextUtils.isEmpty(adUnitId))
            this.adUnitId = adUnitId.trim();
    }

    /**
     * Returns the ad unit Id used by this ad.
     *
     * @return adUnitId
     */
    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Returns whether test mode of the ad is enabled.
     * If test mode is enabled then SDK sends test mode flag in the ad request to the ad server
     *
     * @return whether test mode is enabled or not
     */
    public boolean isTestModeEnabled() {
        // Status 2 turns test mode on and status 1 turns it off; status 0 or -1 keeps the current
        // flag. The result is written back to the field, so a live status also clears a flag set
        // by setTestModeEnabled.
        final int requestStatus = getRequestStatus();
        isTestModeEnabled = (requestStatus == AdState.TEST_AD.getValue()) || ((requestStatus != AdState.LIVE_AD.getValue()) && isTestModeEnabled);
        return isTestModeEnabled;
    }

    /**
     * This method returns the request status of current ad unit id.
     * If ad unit is not present in ad unit model list then app level model request status value will be returned.
     *   ADState :
     *      0 : Blocked,
     *      1 : LiveAd,
     *      2 : TestAd,
     *      -1 : not set
     * @return
     */
    private int getRequestStatus() {
        // The app-level status from the settings applies first, and a matching ad unit entry with
        // a value other than -1 overrides it. If the list holds the same id twice, the later entry
        // wins. With no settings model, the result is -1.
        int requestStatus = -1;

        if (mBaseSettingsManagerModel != null) {

            if (mBaseSettingsManagerModel.requestStatus != -1) {
                requestStatus = mBaseSettingsManagerModel.requestStatus;
            }

            if (mBaseSettingsManagerModel.adUnitsModelList != null && mBaseSettingsManagerModel.adUnitsModelList.size() > 0) {

                for (AdUnitsModel adUnitsModel : mBaseSettingsManagerModel.adUnitsModelList) {
                    if (TextUtils.equals(adUnitsModel.id, this.adUnitId)) {
                        if (adUnitsModel.requestStatus != -1) {
                            requestStatus = adUnitsModel.requestStatus;
                        }
                    }
                }
            }
        }

        return requestStatus;
    }

    /**
     * Sets the test mode of the ad.
     * If test mode is enabled then SDK sends test mode flag in the ad request to the ad server
     *
     * @param isTestModeEnabled whether test mode is enabled or not
     */
    public void setTestModeEnabled(boolean isTestModeEnabled) {
        this.isTestModeEnabled = isTestModeEnabled;
    }

    /**
     * Gets the userInfo object.
     *
     * @return
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Set the userInfo object
     *
     * @param userInfo
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Gets the current ad refresh time in seconds.
     *
     * @return currentt ad refresh time.
     */
    public int getAdRefreshTime() {
        return adRefreshTime;
    }

    public void setRequestForPermissionsEnabled(boolean enable) {
        isRequestForPermissionsEnabled = enable;
    }

    /**
     * Sets the time interval at which ads will be auto refreshed.
     *
     * @param adRefreshTime minimum ad refresh time is 10 Sec and maximum is 5 minutes.
     */
    public void setAdRefreshTime(int adRefreshTime) {

        // Clamps to 0 or to the 10 to 300 range: -5 and 0 give 0, 4 gives 10, 400 gives 300 and 60
        // stays 60.
        if (adRefreshTime < 1) {
            this.adRefreshTime = 0;
        } else if (adRefreshTime >= 1 && adRefreshTime < MIN_REFRESH_TIME_SEC) {
            this.adRefreshTime = MIN_REFRESH_TIME_SEC;
            Log.i(TAG, "Ad Refresh time set to minimum value of " + MIN_REFRESH_TIME_SEC + " sec.");
        } else if (adRefreshTime > MAX_REFRESH_TIME_SEC) {
            this.adRefreshTime = MAX_REFRESH_TIME_SEC;
            Log.i(TAG, "Ad Refresh time set to maximum value of " + MAX_REFRESH_TIME_SEC + " sec.");
        } else {
            this.adRefreshTime = adRefreshTime;
            Log.i(TAG, "Ad Refresh time set to " + this.adRefreshTime + " sec.");
        }
    }

    /**
     * The remaining refresh time in milliseconds; -1 means nothing is pending. It is read when
     * visibility, the screen or the browser changes.
     */
    protected long getAdRefreshRemainingTime() {
        return this.adRefreshRemainingTime;
    }

    /**
     * Stored so that a paused refresh can restart with what is left instead of a full interval.
     */
    protected void setAdRefreshRemainingTime(long refreshRemainingTime) {
        this.adRefreshRemainingTime = refreshRemainingTime;
    }

    /**
     * Enable/Disable auto retry on network error occurred while making Ad network call.
     *
     * @param isEnabled retry will be attempted after MIN_REFRESH_TIME_SEC, if isEnabled == true
     */
    public void enableAutoRetryOnError(boolean isEnabled) {
        // Takes effect on network errors only, and only for banners with a valid refresh time.
        autoRetryOnError = isEnabled;
    }

    /**
     * Setting-model values of 0 or more, applied on each request, overwrite these values.
     */
    public void setAdRequestBlockTimes(int adRequestBlockTimeInSecForSucess, int adRequestBlockTimeInSecForNwError) {
        mAdRequestBlockTimeInSec = adRequestBlockTimeInSecForSucess;
        mAdRequestBlockTimeForNwErrorInSec = adRequestBlockTimeInSecForNwError;
    }

    /**
     * Load ad
     * Validates the parameters and starts the ad request, unless a request is in process,
     * an ad is already loaded or requests are blocked.
     * network call is made on background thread.
     */
    public void loadAd() {

        // The request event is logged for every call, including calls that the gates below reject.
        if (mContext != null) {
            EventsManager eventsManager = EventsManager.getInstance(mContext.getApplicationContext());
            Event.EventBuilder eventBuilder = new Event.EventBuilder();
            eventBuilder.setAdUnitId(getAdUnitId())
                    .setEvent("ads")
                    .setAction("ad_requested")
                    .setRequestUrl(getAdServerUrl())
                    .setAdFormat(mIsInterstitial ? Constants.AD_FORMAT.interstitial.name() : Constants.AD_FORMAT.banner.name());

            if (eventsManager != null)
                eventsManager.logEvent(eventBuilder.buildEventForDebug());
        }

        //if ad request is in process
        if (isRequestInProcess.get()) {
            android.util.Log.w(TAG, "Request is already in process");
        } else if (isAdLoaded.get()) {
            if (mAdStatusListener != null) {
                mAdStatusListener.adAlreadyLoaded();
            }
            if (mIsInterstitial) {
                android.util.Log.w(TAG, "Interstitial ad already loaded, use showInterstitialAd() api before requesting new ad!");
            } else {
                android.util.Log.w(TAG, "Too frequent banner ad request, try after sometime!");
            }
        } else if (timeToBlockRequest.get() > 0) {
            android.util.Log.w(TAG, "Try requesting for ad after " + timeToBlockRequest.get() + " seconds");
            if (mAdStatusListener != null) {
                mAdStatusListener.adRequestBlocked(timeToBlockRequest.get());
            }
        } else {
            // The in-process flag is set before validation, so a second loadAd call during the
            // advertising id fetch is rejected.
            isRequestInProcess.compareAndSet(false, true);

            //Override log level if log_level is set on device
            if (mOnDeviceLogLevel != Log.LOG_LEVEL.none) {
                Log.setLogLevel(mOnDeviceLogLevel);
            }

            // On-device properties can redirect the server URL and force test mode without changes
            // to the app.
            if (mOnDeviceCustomProperties != null) {
                if (mOnDeviceCustomProperties.containsKey("banner_ad_server_url"))
                    setAdServerUrl(mOnDeviceCustomProperties.get("banner_ad_server_url"));

                // Only the text true, in any case, turns test mode on; any other value leaves the
                // current setting unchanged.
                if (mOnDeviceCustomProperties.containsKey("test_ads")) {
                    String testMode = mOnDeviceCustomProperties.get("test_ads");
                    if (!TextUtils.isEmpty(testMode) && testMode.equalsIgnoreCase("true")) {
                        setTestModeEnabled(true);
                    }
                }
            }

            // On a missing ad unit id the flags are reset and both listeners get code 1004; no
            // network call is made.
            if (!validateParams()) {

                //Fire listeners if parameters are wrong
                isAdLoaded.compareAndSet(true, false);
                isRequestInProcess.compareAndSet(true, false);

                if (mListener != null)
                    mListener.onFailedToLoadBannerAd(1004, "Mandatory parameters are missing!");

                if (mInterstitialListener != null)
                    mInterstitialListener.onFailedToLoadInterstitialAd(1004, "Mandatory parameters are missing!");

                Log.e(TAG, "Mandatory parameters are missing!");

                if (mContext != null) {
                    EventsManager eventsManager = EventsManager.getInstance(mContext.getApplicationContext());
                    Event.EventBuilder eventBuilder = new Event.EventBuilder();
                    eventBuilder.setAdUnitId(getAdUnitId())
                            .setEvent("ads")
                            .setAction("ad_failed")
                            .setRequestUrl(getAdServerUrl())
                            .setAdFormat(mIsInterstitial ? Constants.AD_FORMAT.interstitial.name() : Constants.AD_FORMAT.banner.name());

                    if (eventsManager != null)
                        eventsManager.logEvent(eventBuilder.buildEventForDebug());
                }

            } else {

                // Permissions are requested on each accepted call; the list is empty when location
                // detection is off.
                if (isRequestForPermissionsEnabled) {
                    ArrayList<String> requiredPermissions = new ArrayList<String>();

                    if (isLocationDetectionEnabled()) {
                        requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }

                    Util.requestPermissions(mContext, requiredPermissions);
                }

                // Screen on and off receivers, registered with one filter per action, pause and
                // resume refresh for banners with a valid refresh time; destroy unregisters them.
                if (mIsInterstitial == false && adRefreshTime >= MIN_REFRESH_TIME_SEC && adRefreshTime <= MAX_REFRESH_TIME_SEC) {

                    try {
                        //Register receiver for screen change and start or cancel ad refresh timer based on screen state
                        mContext.registerReceiver(screenPowerBroadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
                        mContext.registerReceiver(screenPowerBroadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

                    } catch (Exception e) {
                        Log.w(TAG, "Error while registering screen changes broadcast receiver");
                    }
                }

                // Leads to loadAdInternal either right away or after the asynchronous advertising
                // id fetch finishes.
                checkForAdvertisingId();
            }
        }
    }

    /**
     * Loads the interstitial ad for mentioned ad unit.
     * Interstitial optionally present an interstitial advertisement inside your own interstitial view object
     *
     * @param shouldWaitForShow This parameter indicates whether developer will call showInterstitialAd()
     *                          to show the ad creative.
     *                          If developer want to request for ad at one point and show at another,
     *                          then this parameter is set to true, and developer get ad loaded callback on
     *                          ZaprInterstitialAdEventListener interface
     *                          If the intention is to show interstitial ad creative as soon as it is ready to display
     *                          then the parameter should be set to false.
     */
    protected void loadInterstitialAd(boolean shouldWaitForShow) {
        // Stored before loading because the network callback reads it when the response arrives.
        mShouldWaitToShowInterstitialAd = shouldWaitForShow;

        loadAd();
    }

    /**
     * Shows the interstitial ad creative, this API can be called only if shouldWaitForShow flag set to true in
     * loadInterstitialAd() API
     */
    protected void showInterstitialAd() {
        // The ready flag is cleared before display, so a second call without a new load logs an
        // error instead of showing the ad again.
        if (mCanShowInterstitialAd) {
            mCanShowInterstitialAd = false;
            displayAdCreative();
        } else {
            Log.e(TAG, "Ad is not yet loaded. You can call showInterstitialAd() only after receiving onInterstitialAdLoaded() callback");
        }
    }

    /**
     * Load ad internal
     * Loads the ad settings and makes the ad request if it is not blocked.
     * network call is made on background thread.
     */
    protected void loadAdInternal() {

        // Settings are read again on every request, so changes made by the settings manager apply
        // to the next ad.
        if (mBaseSettingsManager != null) {
            mBaseSettingsManagerModel = mBaseSettingsManager.getAdsSettings();
        }

        // Update log level
        if (mBaseSettingsManagerModel != null && !TextUtils.isEmpty(mBaseSettingsManagerModel.logLevel)) {
            // A settings log level replaces any level set earlier in loadAd.
            Log.setLogLevel(Log.getLogLevelValueForString(mBaseSettingsManagerModel.logLevel));
        }

        // Request advertising id info
        Util.requestAdvertisingIdInfo(mContext);

        // A blocked unit only clears the in-process flag; no listener is called, so the app gets
        // no success or failure callback.
        if (getRequestStatus() == AdState.BLOCKED.getValue()) {
            android.util.Log.w(TAG, "Ad request is blocked for Ad unit id : " + adUnitId + " \n Contact Adnova for assistance!");
            isRequestInProcess.compareAndSet(true, false);
        }
        //ad request is allowed make api call
        else {
            // makeAdRequest reads the settings model just refreshed above.
            makeAdRequest();
        }
    }

    /**
     * get custom ad url from settings
     */
    private String getCustomAdServerUrl() {

        // Priority is a matching ad unit's URL, then the app-level URL, then adServerBaseUrl. A
        // settings URL is used only when URLUtil accepts it as an http or https URL.
        String adserverUrl = null;
        if (mBaseSettingsManagerModel != null) {

            if (URLUtil.isNetworkUrl(mBaseSettingsManagerModel.adServerUrl)) {
                adserverUrl = mBaseSettingsManagerModel.adServerUrl;
            }

            if (mBaseSettingsManagerModel.adUnitsModelList != null && mBaseSettingsManagerModel.adUnitsModelList.size() > 0) {

                for (AdUnitsModel adUnitsModel : mBaseSettingsManagerModel.adUnitsModelList) {
                    if (TextUtils.equals(adUnitsModel.id, this.adUnitId)) {
                        if (URLUtil.isNetworkUrl(adUnitsModel.adServerUrl)) {
                            adserverUrl = adUnitsModel.adServerUrl;
                        }
                    }
                }
            }
        }

        if (adserverUrl == null)
            adserverUrl = this.adServerBaseUrl;

        return adserverUrl;
    }


    /**
     * Make ad request on background thread using RequestPoolExecutor
     */
    private synchronized void makeAdRequest() {

        //Create ad request
        GenericHttpRequest request = new GenericHttpRequest();
        // The request is sent to the view's base URL field as a POST with a JSON body.
        request.requestBaseUrl = adServerBaseUrl;
        request.httpMethod = "POST";

        // set user agent in header
        request.addRequestHeader("User-Agent", userAgent);

        // set content and accept type for request
        request.addRequestHeader("Content-Type", "application/json");
        request.addRequestHeader("Accept", "application/json");

        // Settings are applied before the JSON body is built, so refresh and block times from the
        // settings hold for this response.
        if (mBaseSettingsManagerModel != null) {
            //Set custom ad settings
            setCustomBannerAdSettings(mBaseSettingsManagerModel);
        }

        // Util may replace the request object with one carrying custom settings, so the reassigned
        // request is the one sent.
        if (mBaseSettingsManagerModel != null) {
            //Set custom ad network header
            request = Util.setCustomAdRequest(request, mBaseSettingsManagerModel, adUnitId);
        }

        //Create ad request JSON
        JSONObject jsonObject = formAdRequestJson();

        //set request's object JSONObject
        if (jsonObject != null && jsonObject.toString() != null)
            //Set the POST data
            request.postData = jsonObject.toString();

        // The shared pool is cast to ScheduledThreadPoolExecutor; tracker requests use the same
        // pool.
        ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) RequestPoolExecutor.getExecutor();

        NetworkRequestWorker adRequestTask = new NetworkRequestWorker(request, mNetworkListener);

        // When the pool is shut down, the request is not sent and no listener is called.
        if (!executor.isShutdown()) {
            Log.i(TAG, "Making Ad Request: Method: " + request.httpMethod + " URL: " + request.getCompleteRequestUrl());

            if (TextUtils.equals(request.httpMethod, "POST")) {
                Log.d(TAG, "Request POST data: " + request.postData);
            }

            //Add the ad request task to executor pool
            executor.submit(adRequestTask);
        }
    }

    /**
     * Check for advertising id and if it is present then request for ad otherwise request for
     * latest advertising id and then load ad
     */
    private void checkForAdvertisingId() {

        // An empty cached id causes a background fetch; otherwise the request goes ahead on the
        // calling thread.
        if (TextUtils.isEmpty(Util.getAdvtIdFromCache(mContext))) {
            getAdvertisingId();
        } else {
            loadAdInternal();
        }
    }

    /**
     * Get new advertising id
     */
    private void getAdvertisingId() {

        // doInBackground fetches the id off the main thread; onPostExecute stores it and continues
        // the load on the main thread.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            String advtId = null;
            boolean dnt = false;


            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info idInfo = null;

                try {
                    // A failed fetch is logged, and idInfo stays null.
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext.getApplicationContext());

                } catch (Exception e) {
                    Log.e(TAG, "Error in fetching AdvtId. " + (e != null ? e.getLocalizedMessage() : ""));
                }

                try {
                    // A null idInfo throws here, and the catch leaves advtId null and dnt false.
                    advtId = idInfo.getId();
                    dnt = idInfo.isLimitAdTrackingEnabled();
                } catch (NullPointerException e) { // idInfo is null if fetching failed
                    //ignore
                }

                return advtId;
            }

            @Override
            protected void onPostExecute(String advtId) {

                // Runs on the main thread. An empty id, as after a failed fetch, stores nothing;
                // the request is then sent without an id.
                if (mContext != null && !TextUtils.isEmpty(advtId)) {
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("zapr_ads_pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("zapr_advt_id", advtId);
                    editor.putBoolean("zapr_advt_dnt_flag", dnt);
                    editor.commit();
                }

                // The load continues whether or not an id was found.
                loadAdInternal();
            }
        };

        task.execute();
    }

    /**
     * For autoRefreshTimeInSec a matching unit's value above 0 overrides the app value; for the
     * block times a unit value of 0 or more does. If the result is still 0 or less, the current
     * refresh time is kept. The result is clamped: an app value of 500 with no unit entry gives
     * 300.
     */
    private void setCustomBannerAdSettings(BaseSettingsManagerModel mBaseSettingsManagerModel) {

        if (mBaseSettingsManagerModel != null) {

            int autoRefreshTimeInSec = mBaseSettingsManagerModel.autoRefreshTimeInSec;

            //Global (if ad unit is not present)
            if (mBaseSettingsManagerModel.nextAdRequestTimeInSec >= 0) {
                mAdRequestBlockTimeInSec = mBaseSettingsManagerModel.nextAdRequestTimeInSec;
            }
            if (mBaseSettingsManagerModel.blockAdRequestTimeInSecForNwError >= 0) {
                mAdRequestBlockTimeForNwErrorInSec = mBaseSettingsManagerModel.blockAdRequestTimeInSecForNwError;
            }

            if (mBaseSettingsManagerModel.adUnitsModelList != null && mBaseSettingsManagerModel.adUnitsModelList.size() > 0) {

                for (AdUnitsModel adUnitsModel : mBaseSettingsManagerModel.adUnitsModelList)
                    if (TextUtils.equals(adUnitsModel.id, this.adUnitId)) {
                        if (adUnitsModel.autoRefreshTimeInSec > 0) {
                            autoRefreshTimeInSec = adUnitsModel.autoRefreshTimeInSec;
                        }
                        if (adUnitsModel.nextAdRequestTimeInSec >= 0) {
                            mAdRequestBlockTimeInSec = adUnitsModel.nextAdRequestTimeInSec;
                        }
                        if (adUnitsModel.blockAdRequestTimeInSecForNwError >= 0) {
                            mAdRequestBlockTimeForNwErrorInSec = adUnitsModel.blockAdRequestTimeInSecForNwError;
                        }
                    }
            }

            if (autoRefreshTimeInSec <= 0) {
                autoRefreshTimeInSec = adRefreshTime;
            }
            setAdRefreshTime(autoRefreshTimeInSec);
        }
    }

    /**
     * The container size is recorded on every layout pass; the web view is laid out only when it
     * is a child of this view, not of the dialog.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (!isInEditMode()) {
            adContainerWidth = getWidth();
            adContainerHeight = getHeight();

            if (mWebView != null && mWebView.getParent() == this) {
                mWebView.layout(0, 0, getWidth(), getHeight());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        if (!isInEditMode()) {

            // In the editor preview super is not called and nothing is loaded.
            super.onAttachedToWindow();

            //Load ad for banner ad if auto load parameter is set in XML
            if (mIsInterstitial == false && TextUtils.isEmpty(adUnitId) == false && mAutoLoadFromXml == true) {
                loadAd();
            }
        }
    }

    /**
     * Set whether landing pages should be opened in InAppBrowser or Native Device browser.
     *
     * @param useInAppBrowser true if need to open link destinations in InAppBrowser or else will be opend in native Browser.
     */
    public void setUseInAppBrowser(boolean useInAppBrowser) {
        // Checked on each link tap, so a change applies to the next click.
        this.useInAppBrowser = useInAppBrowser;
    }

    /**
     * Check whether landing pages will be opened in InAppBrowser or Native Device browser
     */
    public boolean isUseInAppBrowser() {
        return useInAppBrowser;
    }

    /**
     * Sets whether location detection feature is enabled or not in SDK
     * The value set on mobile settings panel side overrides it
     *
     * @param locationDetectionEnabled
     */
    public void setLocationDetectionEnabled(boolean locationDetectionEnabled) {
        this.locationDetectionEnabled = locationDetectionEnabled;
    }

    /**
     * Gets whether location detection is enabled in SDK or not
     */
    public boolean isLocationDetectionEnabled() {
        //'detectLocation' key on settings panel will overwrite user changes.
        if (mBaseSettingsManagerModel != null && mBaseSettingsManagerModel.detectLocation != null) {
            // A settings value, when present, overwrites the app's choice here, so calling
            // setLocationDetectionEnabled later has no effect while settings define it.
            locationDetectionEnabled = mBaseSettingsManagerModel.detectLocation;
        }

        return locationDetectionEnabled;
    }

    /**
     * Set whether device id detection is enabled or not
     */
    public void setDeviceIdDetection(boolean deviceIdDetection) {
        this.deviceIdDetection = deviceIdDetection;
    }

    /**
     * Gets whether device id detection is enabled or not
     */
    public boolean isDeviceIdDetectionEnabled() {
        return this.deviceIdDetection;
    }

    /**
     * Returns the current ad server url
     *
     * @return
     */
    public String getAdServerUrl() {
        // Resolved against the current settings model, so the result can differ from
        // adServerBaseUrl and from the URL the request was sent to.
        return getCustomAdServerUrl();
    }

    /**
     * Sets the current ad server base url
     *
     * @param adServerUrl
     */
    public void setAdServerUrl(String adServerUrl) {
        this.adServerBaseUrl = adServerUrl;
    }

    /**
     * Display the ad creative.
     *
     */
    private synchronized void displayAdCreative() {

        // Checks that a creative exists and renders it. Banners call this from the network
        // callback, interstitials from showInterstitialAd.
        EventsManager eventsManager = null;
        if (mContext != null) {
            eventsManager = EventsManager.getInstance(mContext.getApplicationContext());
        }
        Event.EventBuilder eventBuilder = new Event.EventBuilder();
        eventBuilder.setAdUnitId(getAdUnitId())
                .setRequestUrl(getAdServerUrl())
                .setAdFormat(mIsInterstitial ? Constants.AD_FORMAT.interstitial.name() : Constants.AD_FORMAT.banner.name());


        // A missing response or empty adm markup clears both flags and reports code 1011 to both
        // listeners.
        if (adResponse == null || TextUtils.isEmpty(adResponse.adm)) {
            isAdLoaded.compareAndSet(true, false);
            isRequestInProcess.compareAndSet(true, false);

            if (mListener != null)
                mListener.onFailedToLoadBannerAd(1011, "Invalid or empty creative received");

            if (mInterstitialListener != null)
                mInterstitialListener.onFailedToLoadInterstitialAd(1011, "Invalid or empty creative received");

            eventBuilder.setEvent("ads").setAction("ad_showing_failed");

            if (eventsManager != null)
                eventsManager.logEvent(eventBuilder.buildEventForDebug());

        } else {
            // Rendering errors are logged only; the flags stay set and no listener is told.
            try {
                displayAd();

                eventBuilder.setEvent("ads").setAction("ad_showing");

                if (eventsManager != null)
                    eventsManager.logEvent(eventBuilder.buildEventForDebug());

            } catch (Exception e) {
                Log.e(TAG, " Error while displaying ad");
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * JavaScript is turned on because creatives are HTML ads that may run script.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private synchronized void displayAd() {

        // No stored request means no base URL to render against, so both listeners get code 1005
        // through a posted runnable.
        if (originalRequest == null) {

            try {

                //Fire listeners for errors
                if (mHandler != null) {

                    mHandler.post(new Runnable() {
                        public void run() {

                            try {

                                if (isAdLoaded != null && isRequestInProcess != null) {

                                    Event.EventBuilder eventBuilder = new Event.EventBuilder();
                                    eventBuilder.setAdUnitId(getAdUnitId())
                                            .setRequestUrl(getAdServerUrl())
                                            .setAdFormat(mIsInterstitial ? Constants.AD_FORMAT.interstitial.name() : Constants.AD_FORMAT.banner.name());

                                    isAdLoaded.compareAndSet(true, false);
                                    isRequestInProcess.compareAndSet(true, false);

                                    if (mListener != null) {
                                        eventBuilder.setEvent("ads").setAction("ad_failed")
                                                .setEventMsg(String.valueOf(1005));
                                        mListener.onFailedToLoadBannerAd(1005, "Invalid response received");
                                    }

                                    if (mInterstitialListener != null) {
                                        eventBuilder.setEvent("ads").setAction("ad_failed")
                                                .setEventMsg(String.valueOf(1005));
                                        mInterstitialListener.onFailedToLoadInterstitialAd(1005, "Invalid response received");
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Error during firing callback when originalRequest object is null");
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "Error in display ad");
            }
        } else {

            // Each interstitial display gets a new dialog; dismissing the old one runs its dismiss
            // listener, which clears the flags and tells the app the ad closed.
            if (mIsInterstitial) {
                if (mInterstitialDialog != null) {
                    mInterstitialDialog.dismiss();
                    mInterstitialDialog = null;
                }
                mInterstitialDialog = new InterstitialAdDialog(mContext);
            }

            // Stops and blanks any earlier creative before the new HTML is loaded.
            clear();

            // Wraps the adm markup in a minimal centred page with zoom turned off and no body
            // margins; Locale.US keeps the formatting independent of the device locale.
            String adHtml = String.format(Locale.US, "<html><head><meta name=\"viewport\" content=\"user-scalable=0\"/><style>body{margin:0;padding:0;}</style></head><body><div align=\"center\">%s</div></body></html>", adResponse.adm);

            // The web view is built once and reused; destroy releases it only for interstitials.
            if (mWebView == null) {
                mWebView = new ZaprWebView(mContext);
                mWebView.setWebViewClient(mWebViewClient);
                mWebView.setWebChromeClient(mWebChromeClient);

                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }

                mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                mWebView.setBackgroundColor(Color.TRANSPARENT);
            }

            // For interstitials the web view is moved into the new dialog; that step, and only
            // that step, shows the dialog with its close button and progress bar.
            if (mWebView.getParent() != this) {

                if (mWebView.getParent() != null) {
                    ViewGroup viewGroup = (ViewGroup) mWebView.getParent();
                    viewGroup.removeView(mWebView);
                }

                if (mIsInterstitial == false) {
                    // Banners fill the width and take the height of their content.
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    addView(mWebView, lp);
                } else {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    // Centred in the dialog's layout, above the progress bar, which was added
                    // first.
                    mInterstitialDialog.addView(mWebView, lp);

                    mInterstitialDialog.addCloseButton();

                    mInterstitialDialog.show();
                    mInterstitialDialog.showProgressBar(true);
                }
            }

            Log.v(TAG, "Rendering Ad HTML:\n" + adHtml);
            // The request URL is the base URL, so relative paths in the creative resolve against
            // the ad server.
            mWebView.loadDataWithBaseURL(originalRequest.getCompleteRequestUrl(), adHtml, "text/html", "UTF-8", null);
        }
    }

    /**
     * Stops timers and receivers and releases the response and listeners. After this the view must
     * be set up again, listeners included, before it is reused.
     */
    public void destroy() {

        try {
            // Throws if the receiver was never registered; that case is ignored.
            mContext.unregisterReceiver(screenPowerBroadcastReceiver);
        } catch (Exception e) {
            //ignore
        }

        try {
            if (mCountDownTimerBlockAdRequest != null) {
                mCountDownTimerBlockAdRequest.cancel();
                mCountDownTimerBlockAdRequest = null;
            }
        } catch (Exception e) {
            Log.w(TAG, "Error while stopping CountDownTimerBlockAdRequest");
        }

        // Stops auto refresh so no new request starts after destroy.
        cancelAdRefreshTimer();

        // Only interstitials blank and release the web view and dialog here. A banner keeps its
        // last creative and is simply hidden below.
        if (mIsInterstitial) {
            clear();
            if (mInterstitialDialog != null) {
                mInterstitialDialog.dismiss();
                mInterstitialDialog = null;
            }
            if (mWebView != null) {
                if (mWebView.getParent() != null) {
                    ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                }
                mWebView.destroy();
                mWebView = null;
            }
        }

        // Clearing these makes later clicks do nothing and makes displayAd report 1005.
        originalRequest = null;
        adResponse = null;
        mListener = null;
        mInterstitialListener = null;

        // Hidden; onPageFinished makes the view visible again on the next ad.
        setVisibility(View.GONE);

        if(mHandler != null) {
            // Drops all pending posts from this handler, including queued network results and the
            // 10 second flag reset.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Loads about:blank, which the web view client recognises and does not treat as an ad shown.
     */
    private void clear() {

        if (mWebView != null) {

            mWebView.stopLoading();
            mWebView.loadUrl("about:blank");
            mWebView.clearHistory();
        }
    }


    /**
     * Fire impression trackers in background thread using RequestPoolExecutor
     * If there are more than 1 impressionTrackers,
     * they will be fired one after another in a background thread.
     */
    private synchronized void fireImpressionTrackers() {

        // Sends each impression URL as a separate executor task; the order of completion depends
        // on the pool.
        ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) RequestPoolExecutor.getExecutor();

        //ImpressionTrackers
        if (adResponse != null && adResponse.impressionTrackers != null && adResponse.impressionTrackers.size() > 0) {

            for (String url : adResponse.impressionTrackers) {
                // When the pool is shut down the URLs are skipped, but the list is still cleared
                // below, so they are never retried.
                if (!executor.isShutdown()) {

                    //Add the ad impression task to executor pool
                    NetworkRequestWorker trackerTask = new NetworkRequestWorker(new TrackerRequest(url), mImpressionTrackerListener);
                    executor.submit(trackerTask);
                }
            }
        }

        //Empty trackers so that they will not fire again
        if (adResponse != null)
            adResponse.impressionTrackers = null;
    }

    /**
     * Fire click trackers in background thread using RequestPoolExecutor.
     * If there are more than 1 clickTrackers,
     * they will be fired one after another in background thread.
     */
    private synchronized void fireClickTrackers() {

        // Same pattern as the impression trackers, applied to the click list and the click
        // listener.
        ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) RequestPoolExecutor.getExecutor();

        //ClickTrackers
        if (adResponse != null && adResponse.clickTrackers != null && adResponse.clickTrackers.size() > 0) {

            for (String url : adResponse.clickTrackers) {
                if (!executor.isShutdown()) {

                    //Add the ad click task to executor pool
                    NetworkRequestWorker trackerTask = new NetworkRequestWorker(new TrackerRequest(url), mClickTrackerListener);
                    executor.submit(trackerTask);
                }
            }
        }

        //Empty trackers so that they will not fire again
        if (adResponse != null)
            adResponse.clickTrackers = null;
    }


    /**
     * Open landing page in InAppBrowser.
     *
     * @param landingPageUrl
     */
    private void openUrlInternal(final String landingPageUrl) {
        // The refresh timer stops while the landing page is open; the browser close callback
        // restarts it with the remaining time.
        cancelAdRefreshTimer();

        openUrl(landingPageUrl);
    }

    /**
     * Opens the url in an InApp browser.
     *
     * @param landingPageUrl
     */
    public void openUrl(final String landingPageUrl) {
        // Opening failures are logged only; click trackers and listeners have already been called
        // by then.
        try {
            InAppBrowser browser = new InAppBrowser(mContext, mBrowserEventListener);
            browser.loadLandingPageUrl(landingPageUrl);
        } catch (Exception e) {
            Log.e(TAG, "Error while opening landing page URL");
        }
    }

    /**
     * Validate the parameters, which are required to fetch ad.
     * Mandatory Params : adUnitId
     *
     * @return
     */
    private boolean validateParams() {

        // The ad unit id is the only required field; empty or null fails.
        boolean valid = true;

        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, "Mandatory parameter 'AdUnitId' is not set. Use setAdUnitId() method to set adUnitId before calling loadAd()");
            valid = false;
        }

        return valid;
    }

    /**
     * Create an ad request
     *
     * @return
     */
    private JSONObject formAdRequestJson() {

        //Top level object
        JSONObject bidReqJsonObj = null;

        // Fills the request object step by step. On an exception the object built so far is
        // returned, without the later fields.
        try {

            //Create Bid request object
            bidReqJsonObj = new JSONObject();
            // A random UUID gives each request a distinct id.
            bidReqJsonObj.put("id", UUID.randomUUID().toString());

            //Set test mode flag
            if (isTestModeEnabled()) {
                bidReqJsonObj.put("test", 1);
            }

            //Add creative extension object
            JSONObject extJsonObj = new JSONObject();
            extJsonObj.put("adunitid", adUnitId);
            // Each request carries a timestamp from Util, the ad unit id and the format name.
            extJsonObj.put("ts", Util.getCurrentTimestamp());

            extJsonObj.put("adf", mIsInterstitial ? Constants.AD_FORMAT.interstitial.name() : Constants.AD_FORMAT.banner.name());
            bidReqJsonObj.putOpt("ext", extJsonObj);

            if (userInfo != null) {

                //User object
                JSONObject userJsonObject = new JSONObject();

                if (!TextUtils.isEmpty(userInfo.getGender()))
                    userJsonObject.put("gender", userInfo.getGender());

                // Years of birth up to 1920 are left out, so an unset year is not sent.
                if (userInfo.getYob() > 1920)
                    userJsonObject.put("yob", userInfo.getYob());

                bidReqJsonObj.put("user", userJsonObject);
            }

            //device object
            JSONObject deviceJsonObject = new JSONObject();

            String advertisingId = Util.getAdvtIdFromCache(mContext);
            boolean doNotTrack = Util.getDoNotTrackStatus(mContext);

            // The advertising id comes from the cache that getAdvertisingId fills; lmt is sent
            // only when tracking is limited.
            if (!TextUtils.isEmpty(advertisingId))
                deviceJsonObject.put("ifa", advertisingId);

            //adding 'do not track' information
            if (doNotTrack) deviceJsonObject.put("lmt", 1);

            // The hashed device id is sent only while device id detection is on and Util returns a
            // value.
            if (isDeviceIdDetectionEnabled()) {
                String androidId = Util.getSha1HashedAndroidId(mContext);
                if (!TextUtils.isEmpty(androidId))
                    deviceJsonObject.put("dpidsha1", androidId);
            }

            //device geo object
            JSONObject deviceGeoObj = new JSONObject();
            // The country is always sent, whether or not location detection is on.
            deviceGeoObj.put("country", Util.getDeviceCounty(mContext));

            if (isLocationDetectionEnabled()) {
                LocationValue location = LocationManager.getLocation(mContext.getApplicationContext());

                if (location != null) {
                    deviceGeoObj.put("lat", location.latitude);
                    deviceGeoObj.put("lon", location.longitude);
                    deviceGeoObj.put("type", 1);

                    JSONObject geoExtObj = new JSONObject();
                    // Age in whole seconds by integer division: a fix 125900 ms old gives 125.
                    long locationAgeInSec = (System.currentTimeMillis() - location.timestamp) / 1000;
                    geoExtObj.put("loc_age", locationAgeInSec);

                    //loc_age : Location age in seconds, which is calculated by current time in seconds - last location fix timestamp in seconds
                    deviceGeoObj.put("ext", geoExtObj);
                }
            }

            deviceJsonObject.put("geo", deviceGeoObj);
            deviceJsonObject.put("connectiontype", Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.CONNECTION_TYPE));

            if (!TextUtils.isEmpty(String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.CARRIER)))) {
                deviceJsonObject.put("carrier", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.CARRIER)));
            }

            deviceJsonObject.put("osv", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.OS_VERSION)));
            deviceJsonObject.put("ppi", Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.PPI_SCREEN_DENSITY));
            // The screen width and height are cast to Integer; a null there throws
            // NullPointerException, which the catch below handles.
            deviceJsonObject.put("w", ((Integer) Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.SCREEN_WIDTH)).intValue());
            deviceJsonObject.put("h", ((Integer) Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.SCREEN_HEIGHT)).intValue());
            deviceJsonObject.put("hwv", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.HARDWARE_VERSION)));
            deviceJsonObject.put("make", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.MAKE)));
            deviceJsonObject.put("model", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.MODEL)));
            deviceJsonObject.put("osv", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.OS_VERSION)));
            deviceJsonObject.put("language", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.LANGUAGE)));
            deviceJsonObject.put("ua", userAgent);

            // device ext object
            JSONObject deviceExtObj = new JSONObject();
            deviceExtObj.put("osName", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.OS)));
            deviceJsonObject.put("ext", deviceExtObj);

            bidReqJsonObj.put("device", deviceJsonObject);

            //App object
            JSONObject appJsonObj = new JSONObject();
            appJsonObj.put("name", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.APP_NAME)));
            appJsonObj.put("ver", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.APP_VERSION)));
            appJsonObj.put("bundle", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.APP_BUNDLE)));
            bidReqJsonObj.put("app", appJsonObj);

            //banner.impression array
            JSONArray impJsonArray = new JSONArray();

            //Add impression object for adContainer
            JSONObject impressionJsonObj = new JSONObject();
            // The version string matches the SDK version logged in initialize.
            impressionJsonObj.put("displaymanagerver", "3.2.1");

            if (mIsInterstitial) {
                impressionJsonObj.put("instl", 1);
            }

            //banner object
            JSONObject bannerJsonObj = new JSONObject();

            // Interstitials use the screen size and overwrite the container fields, which onLayout
            // sets again for banners.
            if (mIsInterstitial) {
                adContainerWidth = (Integer) Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.SCREEN_WIDTH);
                adContainerHeight = (Integer) Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.SCREEN_HEIGHT);
            }

            // Each size is sent only when it is above 0; both are sent as strings.
            if (adContainerWidth > 0 || adContainerHeight > 0) {

                if (adContainerWidth > 0)
                    bannerJsonObj.put("wmax", String.valueOf(adContainerWidth));

                if (adContainerHeight > 0)
                    bannerJsonObj.put("hmax", String.valueOf(adContainerHeight));

            }

            JSONObject bannerExtObj = new JSONObject();
            // Orientation from Util goes in the banner's ext object as an int.
            bannerExtObj.put("orientation", ((Integer) Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.ORIENTATION)).intValue());
            bannerJsonObj.put("ext", bannerExtObj);

            //Add to impression object
            impressionJsonObj.put("banner", bannerJsonObj);

            impJsonArray.put(impressionJsonObj);
            bidReqJsonObj.put("imp", impJsonArray);

        } catch (JSONException | NullPointerException e) {

            // Errors are logged as a crash event along with the ad context.
            if (mContext != null) {
                EventsManager eventsManager = EventsManager.getInstance(mContext.getApplicationContext());
                Event.EventBuilder eventBuilder = new Event.EventBuilder();
                eventBuilder.setAdUnitId(getAdUnitId())
                        .setEvent("ads")
                        .setAction("net_request_json_error")
                        .setRequestUrl(getAdServerUrl())
                        .setAdFormat(mIsInterstitial ? Constants.AD_FORMAT.interstitial.name() : Constants.AD_FORMAT.banner.name());

                if (eventsManager != null)
                    eventsManager.logCrash(e, eventBuilder);
            }

            Log.e(TAG, "Error while creating ad request JSON");
            Log.printStackTrace(e);
        }

        // Can be null only if building the first object failed; otherwise it may be partial.
        return bidReqJsonObj;
    }

    /**
     * Pauses refresh when the window hides this view and resumes with the stored remaining time
     * when it is shown again.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // isShown also requires every ancestor to be visible, so a hidden parent keeps the timer
        // paused.
        if (visibility == View.VISIBLE && isShown()) {

            // Resumes only if time is pending and no timer is running, so a timer already running
            // is not restarted.
            if (adRefreshRemainingTime >= 0 && mCountDownTimer == null) {
                Log.v(TAG, "Starting ad refresh timer as visibility is changed to : " + visibility);
                startAdRefreshTimer(adRefreshRemainingTime, false);
            }

        } else {
            Log.v(TAG, "Visibility is changed to : " + visibility);
            cancelAdRefreshTimer();
        }
    }

    /**
     * Replaces any running refresh timer with a new one that ticks once a second; the timer
     * receives this view and forceLoad.
     */
    private synchronized void startAdRefreshTimer(long millisecond, boolean forceLoad) {

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        //A new timer is created every time, ticking every second
        mCountDownTimer = new AdRefreshTimer(this, millisecond, 1000L, forceLoad);
        // Starting the timer needs a thread with a looper; every caller in this class runs on the
        // main thread.
        mCountDownTimer.start();
    }

    /**
     * Cancelling clears the field, which is what allows the resume paths to start a new timer
     * later.
     */
    private synchronized void cancelAdRefreshTimer() {
        //Cancel timer to stop auto refresh
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /*
    Broadcast receiver for screen on and off event.
     */
    private BroadcastReceiver screenPowerBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The receiver is registered for exactly these two actions.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Restarts with the remaining time on screen on, but only for a valid refresh
                // time. Unlike the visibility path, it replaces any running timer.
                if (adRefreshRemainingTime >= 0 && adRefreshTime >= MIN_REFRESH_TIME_SEC && adRefreshTime <= MAX_REFRESH_TIME_SEC) {
                    Log.v(TAG, "Screen on. Starting ad refresh timer");
                    startAdRefreshTimer(adRefreshRemainingTime, false);
                }

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.v(TAG, "Screen off");
                cancelAdRefreshTimer();
            }
        }
    };

    /**
     * Check for screen on state
     *
     * @param ctx
     * @return
     */
    protected static boolean isScreenOn(Context ctx) {

        // Assumes the screen is on when the state cannot be read.
        boolean screenState = true;

        try {
            PowerManager powerManager = (PowerManager) ctx
                    .getSystemService(Context.POWER_SERVICE);

            // API 20 and later use isInteractive; older releases use isScreenOn. Only one of the
            // two checks runs on a given device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && !powerManager.isInteractive()) {
                screenState = false;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH && !powerManager.isScreenOn()) {
                screenState = false;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
            Log.w(TAG, "Error in getting screen on/off state");
        }

        return screenState;
    }

    /**
     * Opens the loadAd gate 10 seconds after a banner finishes loading, so requests are at least
     * that far apart.
     */
    private void refreshBannerTask() {
        try {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isAdLoaded.compareAndSet(true, false);
                    isRequestInProcess.compareAndSet(true, false);
                }
            }, MIN_REFRESH_TIME_MILLIS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Block new Ad request
     *
     * @param timeToBlockRequest
     */
    private void blockAdRequest(int timeToBlockRequest) {
        // Counts timeToBlockRequest down once a second, and onFinish forces it to 0 so timing
        // drift never leaves a positive value. Blocking for 10 seconds starts a 10000 ms timer.
        try {

            if (mCountDownTimerBlockAdRequest != null) {
                mCountDownTimerBlockAdRequest.cancel();
                mCountDownTimerBlockAdRequest = null;
            }

            // The block time in seconds times 1000 gives the timer length: 3 becomes 3000 ms.
            mCountDownTimerBlockAdRequest = new CountDownTimer(timeToBlockRequest * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    //decrease time
                    ZaprBannerAd.this.timeToBlockRequest.decrementAndGet();
                }

                @Override
                public void onFinish() {
                    //reset time
                    ZaprBannerAd.this.timeToBlockRequest.set(0);
                }
            };

            mCountDownTimerBlockAdRequest.start();
        } catch (Exception e) {
            Log.e(TAG, "Error in processing blockAdRequest()");
            Log.printStackTrace(e);
        }
    }

    /**
     * Reset time to block ad request
     */
    private void resetTimeToBlockAdRequest() {
        // The counter is set to 0 only when a countdown timer exists; the timer is then cancelled
        // and dropped.
        try {
            if (mCountDownTimerBlockAdRequest != null) {
                timeToBlockRequest.set(0);
                mCountDownTimerBlockAdRequest.cancel();
                mCountDownTimerBlockAdRequest = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in processing resetTimeToBlockAdRequest()");
            Log.printStackTrace(e);
        }
    }

    /**
     * A fullscreen translucent dialog with a coloured RelativeLayout holding a progress bar, the
     * ad web view and a close button.
     */
    private class InterstitialAdDialog extends Dialog {

        private RelativeLayout mParentLayout;
        private ProgressBar mProgressBar;
        private Context mDialogContext;

        private ImageView mCloseButton;

        public InterstitialAdDialog(Context context) {

            // A fullscreen translucent theme without a title bar, so only the layout's colour
            // shows behind the ad.
            super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            mDialogContext = context;

            // Back key and close button both dismiss, and both go through the dismiss listener
            // below.
            setCancelable(true);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mParentLayout = new RelativeLayout(mDialogContext);
            mParentLayout.setBackgroundColor(mInterstitialAdBackgroundColor);
            setContentView(mParentLayout, params);

            // On close the flags are cleared so a new interstitial can be loaded, and the app is
            // told.
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d(TAG, "Interstitial dialog closed");
                    isAdLoaded.compareAndSet(true, false);
                    isRequestInProcess.compareAndSet(true, false);

                    if (mInterstitialListener != null) {
                        mInterstitialListener.onInterstitialAdClosed();
                    }

                    if (ZaprBannerAd.this.mContext != null) {

                        EventsManager eventsManager = EventsManager.getInstance(ZaprBannerAd.this.mContext.getApplicationContext());
                        Event.EventBuilder eventBuilder = new Event.EventBuilder();
                        eventBuilder.setAdUnitId(getAdUnitId())
                                .setEvent("ads")
                                .setAction("ad_closed")
                                .setRequestUrl(getAdServerUrl())
                                .setAdFormat(mIsInterstitial ? Constants.AD_FORMAT.interstitial.name() : Constants.AD_FORMAT.banner.name());

                        if (eventsManager != null)
                            eventsManager.logEvent(eventBuilder.buildEventForDebug());
                    }
                }
            });

            // add progress bar
            mProgressBar = new ProgressBar(mDialogContext);
            // Indeterminate and hidden until displayAd shows it; onPageFinished or a load error
            // hides it again.
            mProgressBar.setIndeterminate(true);
            mProgressBar.setVisibility(View.GONE);

            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT);
            // Centred in the dialog; the web view added later on top of it is also centred.
            mParentLayout.addView(mProgressBar, lp);
        }

        /**
         * Shows progress on dialog
         */
        public void showProgressBar(boolean shouldShow) {
            // Toggles between VISIBLE and GONE, so a hidden bar takes no layout space.
            if (mProgressBar != null) {
                if (shouldShow) {
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Decodes a Base64 image from Util into a drawable and places it top right as a 40 dp
         * button that dismisses the dialog.
         */
        public void addCloseButton() {

            Drawable closeButtonBackgroundDrawable = Util.getDrawableFromBase64(mDialogContext.getResources(), "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAALIUlEQVR4Xu2djVHbMBTH1QkwE+BOgDsB6QRNJyCdgHSCphNAJyBMUDoBdALoBKQTECag93Ol9qHItiTLH4B1l4NLZFl6f71PPUlv1FRGRYE3o+rN1Bk1ATKySTABMgEyMgqMrDsTh0yAtKZArpQ60K3wPx9ZNkopPpTf4v/WL+6jgbFzSKGUOlJKzZRSmf77jy5ZlqnDw8MndPr165fabrc27a6VUnzJ359Kqds+iBvzjjECcqyUmhsQ8jxXR0dHir+z2UwBQlGAU3O5vb0twbm+vlabzUb9/Pmz/CvAuVRKXTS31F+NsQACB5RAZFmWffjwoSQ+H4BIWQAEgPj8+PEDwOAcAwwcNGgZGhBAWCqlCkCYz+flBy7oo4DF5eWluri4KAHSouxsSK4ZChCAWKGQj4+P1Wq1CuKE379/G9FT4qbF0JM24KyDA6P7m+GlDfoBONoQoH+9i7O+AUH4n2ZZNjs5OVGLxaIRCJS0ETFGHzST938No3eMCLSNALstgDk7OyuB2W63sM3nPo2AvgBBBn1BPCGSTk9Pa4FAtiNK+DgsphA8duoiDo1oRExWFYD5/Plz2QelFGLsqzYGWr2/6eE+AIErvud5ngMExHAVxBAzc71eJwehigiAA5cul8tK8QYgALP5Kxc/ds0tXQNywuxi0IDhUtYAgewGiCELfaQfLr0DlwKK7iNGyLeu+toVIIio8yzL5gDBYO0yFiDsftUBAyAAs91ukWOfuhBhXQACGFd5nhffv393OnHfvn0rZ2Nq/ZBq1sLJ9A/Dwy44m+/fv6fvePvvU4OSGpASjKIoiqurqx0RBVegQxjUcyhEBNAhthhjIgHK7d+BJAUlJSCAcVcUReYCAzMS5TlWrqhT/Igq2yIToODpv03FKakAqeWMT58+Da6023Ikkwl9KEsXnJICkBcPhgEBhX9+ft4pKCkAwceY39zcPNEZDw8PZXDwuegLXw5CrxA52Nvb+/cInPL27VtjfeGrRJe2gCyzLDtFZ9gh8Xfv3r04MAyVGSsTUBZhfRFqwbOPKm0AwQO/gYVtP+Ml6IwmarrEF8qfsSul3sV69LGAoDduFotFbsvU1wCGAcul6PX4CbMAys7SZRPQsYCc5Xl+YusNTFuXV97Uief8O36KNInRJ4jrzWZDeIUwS1CJAaQUVXjhMlCI04dsfW5+RhC1HJXx6tEf0nkEpI8fS90eLLpiALmaz+czAJHlJSvxJtBcSh5P/vrvMiSevHcJBWSRZdk5okqudRObQp6+5sLSgYx9Ea1nkm63W7S8dyg7FJC71WqVf/nCWtPf8lpFlT35EF2AIP0ToeAJrXiVEECIoZ/f3d094Y4UVhVpPvY6uVfvE1Uy+V2kCbUptikMQDiMOlTvxSUhgGDmFtLMhYht03QQf8YYEItAbegS9KxcPBPOXVAbsjIgSAWvJ6y3LvEFhLypq9TcQWgFL1+WFBznS02Xc6eVsW8TO/VquMTL4vIFZD2fz4+lZZWCO1xyt+TvHqLDLjCIv8GtJq0oFhWbSzTIpBTtLp1aL/EF5H69XmfkUJmCeMGyaFtchOkalK7faXvw2mHGa99vopcPIKWpi7iSSQr7+/vJnMCuCSSJ0Me70KvQyxScZejlo9x9ALlcLBYfpDInb6oqnadpBlT93geh+niHGZ8dUtFiuFFs+QCyI666kvFdEqzLtl2TzH6fr9hqAqSMW9nWVUpxZQ+mC8J10WaTJEC839/f/6smfJJaa6sJkCUJh1Iekmvruz+jqdN9iK8hwDDjwq+RucQ4iZvNpnYBqwmQHf3RV9wqBSFTtBE7qXjOjm9pUf9Db0hyNt0EyPVqtTqSsSvCyjoBuU1fvZ5tQ9A2z3p1zqMSho/03b5+/UoCHvEZHO0oQB6JIBNrMqWtJ+sxjidVYggb80xov3zq25EIYmV8p1T1gQ11HMJesjsTazIdePOmial8uhpWJ4TAIXXDehFX+/Hx8d+D6BRC8jqxzuwUftJwHXXL+JVsMEW4JG5YqlwattfvaUua4D51Yt8f+5wdRtETmkUr537GIEAEy8X2r9VzdQSn4SbAWr088mFb5LcBZJHneRkyMWVoQOhHFSguenXlwIZgYwOifbjKVcQ6DlnNZrMvMjw+BkB8QRkDGPS1wihiexybSndKECBjSvOp45SxgAG1SZ6TUXJtpU6AhIiZlHU7BWQSWeFQpRRZk1IPp//OEymV+o4fMjSHvHazdwcQEUJOMHfCmvBx+nzqhL21fW176aKNH1KGTuwQ8hQ6CQNJRjrE0gXJWsGhE948BRfD6P+kdurgYunXTOH3eES6CL9PC1TxeHSyQLWzhCtCyC26Wv9oSuWcsq3QAdtLFymWcMskBzuEPCU5NENjJzmIpYtWSQ68ebter/dkPKarWFGXs7nLtl3wVKQBPejTVSsR9Vn+mxLlmhlip0aXiXJlKqm9GSWl2Opz9vbxLjuVlCRuvvPZTeXDIU6xNSVbV7NNRbJ1o7iiRV9AdrYjpAijoPjsJG461ZWOkiR0cYo4IiNCSP1/xA6XdLEdoYxrVewOiu78a9iw42tdGSL6cgj1bxeLxaFMJEjBJSZWhpyF1fs+exFOIcOQzZop0mQrdpnVJsfJGR0CSLnpMzWX0Bk4hXbb7lyKZVUULh99unVsMzsJGII7vLdGhwBCRzfL5fJAHuQl9mNHD+QlPOjSh1oXcmWG9wH2oYCUJrB9lERfCdhjBs5OrBb79725I8TKkrS4ns/nR9PRGv9JUnO0hrfuiFHq5pkyvmV7oq9VdCGq7KNGxJY/r63QsUpdPlcez4TokkdJiFNwxixdkvbNPhVJbK3u7XgmBsQBZpjBB9MBZk9PKhWKHEnS2wFmgFKKLjsRrC9PO+k0j2jM5emLzM5gUdVGh8jul4dgYr/b93K85POzXBEGnEq+3263gx2CaYC55NooOxosDhmOmH/jfQSiozfkIQoimtu4D71pZKF+iKs99Ml1URSH9nm2L018ucSUOJ/4l947GKw3UlhZNjC1oBCjwnl8zoXT4uyzXVKDEesYVtEVUDZFUey5OAWTGAvkuR2SiWjCkrSPEhFgEBqJsqhchEwhsmS7tZyCnmFb9XM5fhwPHH1hH9LWBWeksrIqdUqWZaVOcd2KBuuzZ3us3AJXsDffdbCnsKaS6AybgKk5xLQPp6yxviC+zFgxFQCDAet7A0ejXugrfXbdlyXuQMGa4hjWVgq8D5Flv4NOn8pFILuCdaHjYMDUXXBpLZ618jOaBtgVh8j3ovAu8zw/YOZV3R1oLnQkMNfXQhW6gf7AqVWHedIfft9sNihv7vzr9L6mPgABHEQYu05PcKwIt9Rdi2ouldSXBzdNqqDfEUXy3t2qh1nPgLP1KiI2O/1PLqL60iFV44RbzrIsO2KwdRc6mgawyOTVq6Fn63JOCyCYq1ebjpYy1/npW0ZZz0DsdsoVXTiGQbNUn87JjDsAmKoLHasatdffqy4nDjlT2LpXEfFE/7wOPw4dfF39vkRWVR9InGAGHjKDAQcHTK6xpBys3RbKGk5AhGrRBEcAQu9AdOmHxNCQvC/A4YL7PUAxIibkCm6fF8MJRgTqlCMyCrm5kzNvexNNVX0dmkNc/QIYAMKi2UPsAI75a85p9yE+Tpy58huxBhBavBkQOJFnMG4Ywg/xoVtdHYwAwOGDpfb/JDW+yLKd8x8xAhwRAEQRFhIA8BmcE54ThzSBSI6TyXOS/5vn2N1qdrjK/5vaHcXvYxRZoyDMUJ2YABmK8hXvnQCZABkZBUbWnYlDJkBGRoGRdecPmvQ7zsrp8+oAAAAASUVORK5CYII=");

            // 40 dp is converted to pixels for the device density and used for both width and
            // height.
            int imgSize = Util.dipToPixel(40);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgSize, imgSize);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // setMargins takes raw pixels, so these 5 pixel margins are not scaled for density.
            params.setMargins(0, 5, 5, 0);

            mCloseButton = new ImageView(mDialogContext);
            mCloseButton.setImageDrawable(closeButtonBackgroundDrawable);
            mCloseButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mParentLayout.addView(mCloseButton, params);
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }


        /**
         * Adds the view to the dialog's root layout; the call is ignored if the layout is missing.
         */
        public void addView(View v, ViewGroup.LayoutParams lp) {
            if (mParentLayout != null) {
                mParentLayout.addView(v, lp);
            }
        }
    }
}
