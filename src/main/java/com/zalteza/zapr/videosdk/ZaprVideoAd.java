/*
 * Drives one video ad through request, caching and playback. loadAd checks the gating flags,
 * builds an OpenRTB-style JSON POST and runs it on the shared executor. The worker's listener
 * posts each result to a main-thread handler, where handleResponse parses the answer, applies
 * request blocks and keeps the response. cacheVideoAd downloads the media file on the executor and
 * then, back on the main thread, marks the ad as loaded and calls onAdReady. showVideoAd passes a
 * PlayerSession to ZaprVideoPlayerActivity through its static registry and then drops its own
 * response and file, so each loaded ad plays once.
 */
package com.zalteza.zapr.videosdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zapr.basesdk.Constants;
import com.zalteza.zapr.basesdk.LocationManager;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.adsettings.AdUnitsModel;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManager;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManagerModel;
import com.zalteza.zapr.basesdk.model.LocationValue;
import com.zalteza.zapr.basesdk.model.UserInfo;
import com.zalteza.zapr.basesdk.net.GenericHttpRequest;
import com.zalteza.zapr.basesdk.net.GenericHttpResponse;
import com.zalteza.zapr.basesdk.net.NetworkError;
import com.zalteza.zapr.basesdk.net.NetworkRequestListener;
import com.zalteza.zapr.basesdk.net.NetworkRequestWorker;
import com.zalteza.zapr.basesdk.net.RequestPoolExecutor;
import com.zalteza.zapr.basesdk.net.TrackerRequest;
import com.zalteza.zapr.bannersdk.net.TrackerNetRequestListener;
import com.zalteza.zapr.videosdk.net.VideoAdResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Video ad: requests an ad (VAST inside the JSON answer), caches its media file and plays it in
 * ZaprVideoPlayerActivity. Load rules are the banner's: one request at a time, "already loaded"
 * and timed blocks after errors.
 */
public class ZaprVideoAd {

    private static final String TAG = ZaprVideoAd.class.getSimpleName();
    private static final String AD_SERVER_BASE_URL = "https://ads.adserver.example/video";

    protected final Context mContext;
    /**
     * Network and download results are posted to this handler, so handleResponse, cache completion
     * and the blocking logic run on the main thread in the order they were posted.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Fixed at construction; it chooses between "rewardedvideo" and "video" for ext.adf in the
     * request body.
     */
    private final boolean mIsRewarded;

    private String mAdUnitId;
    private boolean mIsTestModeEnabled = false;
    private UserInfo mUserInfo;
    private String mAdServerUrl;
    /**
     * When true and the settings' detectLocation is TRUE, loadAd asks for coarse location
     * permission before sending the request.
     */
    private boolean mIsRequestForPermissionsEnabled = true;
    /**
     * When true, handleResponse starts cacheVideoAd on its own; when false, the app has to call
     * cacheVideoAd after onResponseReceived.
     */
    private boolean mIsPreCachingEnabled = true;
    /**
     * Used for the close button only when neither the unit settings nor the app settings give a
     * displayClose value.
     */
    private boolean mIsCloseButtonEnabled = false;
    private AdStatusListener mAdStatusListener;
    protected ZaprVideoAdEventListener mListener;

    /**
     * Set when loadAd sends a request and cleared by notifyError, by a successful handleResponse
     * and by destroy; while it is set, loadAd refuses to start another request.
     */
    private final AtomicBoolean mIsRequestInProcess = new AtomicBoolean();
    /**
     * True from a successful download until showVideoAd consumes it with getAndSet(false), or
     * until destroy.
     */
    private final AtomicBoolean mIsAdLoaded = new AtomicBoolean();
    /**
     * Keeps downloads to one at a time: cacheVideoAd claims it with compareAndSet, and the
     * main-thread completion releases it.
     */
    private final AtomicBoolean mIsCaching = new AtomicBoolean();
    /**
     * Seconds left on the current request block, refreshed by the CountDownTimer; loadAd refuses
     * to send requests while it is above 0.
     */
    private final AtomicInteger mTimeToBlockRequest = new AtomicInteger();
    private CountDownTimer mBlockTimer;

    /**
     * Fetched in loadAd. Every reader runs only after a response exists, and a response can only
     * come from a request that loadAd started after setting this field.
     */
    private BaseSettingsManagerModel mSettings;
    /**
     * The last response whose VAST gave a playable media file. cacheVideoAd compares its own
     * snapshot against this field to spot downloads that have gone stale; showVideoAd and destroy
     * clear it.
     */
    private VideoAdResponse mResponse;
    /**
     * The downloaded media in the cache directory. After showVideoAd, the player session owns the
     * file and deletes it on close.
     */
    private File mMediaFile;

    public ZaprVideoAd(Context context) {
        this(context, false);
    }

    /**
     * Package-private; the rewarded subclass passes true. The advertising id lookup starts here,
     * before any request body reads the cached id.
     */
    ZaprVideoAd(Context context, boolean isRewarded) {
        mContext = context;
        mIsRewarded = isRewarded;
        Util.requestAdvertisingIdInfo(context);
    }

    public void setAdUnitId(String adUnitId) {
        // Null or empty ids are ignored, so the previous id is kept; other ids are trimmed, for
        // example " abc " becomes "abc".
        if (!TextUtils.isEmpty(adUnitId)) mAdUnitId = adUnitId.trim();
    }

    public void setTestModeEnabled(boolean enabled) {
        mIsTestModeEnabled = enabled;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void setAdServerUrl(String adServerUrl) {
        mAdServerUrl = adServerUrl;
    }

    public void setRequestForPermissionsEnabled(boolean enabled) {
        mIsRequestForPermissionsEnabled = enabled;
    }

    public void setPreCachingEnabled(boolean enabled) {
        mIsPreCachingEnabled = enabled;
    }

    public void enableVideoAdCloseButton(boolean enabled) {
        mIsCloseButtonEnabled = enabled;
    }

    public void setAdStatusListener(AdStatusListener listener) {
        mAdStatusListener = listener;
    }

    public void setZaprVideoAdEventListener(ZaprVideoAdEventListener listener) {
        mListener = listener;
    }

    public boolean isVideoAdLoaded() {
        return mIsAdLoaded.get();
    }

    /**
     * Requests an ad unless one is loaded, a request is running or requests are blocked.
     */
    public void loadAd() {
        // The checks run in a fixed order and the first match wins. For example, an ad that is
        // loaded while requests are also blocked reports adAlreadyLoaded and not adRequestBlocked.
        if (mIsRequestInProcess.get()) {
            Log.w(TAG, "Request is already in process");
        } else if (mIsAdLoaded.get()) {
            if (mAdStatusListener != null) mAdStatusListener.adAlreadyLoaded();
        } else if (mTimeToBlockRequest.get() > 0) {
            if (mAdStatusListener != null) mAdStatusListener.adRequestBlocked(mTimeToBlockRequest.get());
        } else if (TextUtils.isEmpty(mAdUnitId)) {
            // No request is sent. Error 1004 goes to the listener through notifyError.
            notifyError(1004, "Mandatory parameters are missing!");
        } else {
            // Set before any other work, so a second loadAd that arrives before the response is
            // refused.
            mIsRequestInProcess.set(true);
            // Settings are read again on every load, so a change takes effect on the next request.
            mSettings = BaseSettingsManager.getInstance(mContext.getApplicationContext()).getAdsSettings();
            if (mSettings.logLevel != null) {
                Log.setLogLevel(Log.getLogLevelValueForString(mSettings.logLevel));
            }
            // Boolean.TRUE.equals treats a null detectLocation as false.
            if (mIsRequestForPermissionsEnabled && Boolean.TRUE.equals(mSettings.detectLocation)) {
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                Util.requestPermissions(mContext, permissions);
            }
            // buildRequest runs on the calling thread; only the HTTP exchange runs on the
            // executor, and its result goes to mAdRequestListener.
            RequestPoolExecutor.getExecutor().execute(new NetworkRequestWorker(buildRequest(), mAdRequestListener));
        }
    }

    /**
     * Downloads the media of a received ad (when pre-caching is off, the app calls this).
     */
    public void cacheVideoAd() {
        // The response is copied into a final local so the completion callback can tell whether a
        // newer response, or none, has replaced it.
        final VideoAdResponse response = mResponse;
        // The compareAndSet comes last, so because of short-circuit evaluation the caching flag is
        // claimed only when every other check has passed.
        if (response == null || response.mediaUrl == null || mIsAdLoaded.get() || !mIsCaching.compareAndSet(false, true)) {
            Log.w(TAG, "No video ad to cache");
            return;
        }
        // Each download gets a random name, so it never overwrites a file that a player session
        // may still hold.
        final File file = new File(mContext.getCacheDir(), "zapr_video_" + UUID.randomUUID() + ".mp4");
        // The unit value is used if it is above 0, then the app value, then 5000 ms. For example,
        // unit 0 and app 8000 give an 8000 ms connect and read timeout.
        final int timeout = valueFromSettings(5000, mSettings.cachingTimeoutInMs, unitSettings() == null ? 0 : unitSettings().cachingTimeoutInMs);
        RequestPoolExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final NetworkError error = download(response.mediaUrl, file, timeout);
                // A failed download's partial file is deleted on the worker thread.
                if (error != null) file.delete();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Released before the outcome is handled, so listener callbacks below can
                        // start another cache.
                        mIsCaching.set(false);
                        // The response changed while downloading, through a new load, a show or
                        // destroy. The file is then an orphan and is deleted without any callback.
                        if (response != mResponse) {
                            file.delete();
                        } else if (error != null) {
                            // Download failures arrive with codes 1002, 1003 or 1009 from
                            // download().
                            notifyError(error.errorCode, error.errorMessage);
                        } else {
                            mMediaFile = file;
                            mIsAdLoaded.set(true);
                            if (mListener != null) mListener.onAdReady(response, mAdUnitId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Plays the loaded ad; the player finds this ad's session by the key it is started with.
     */
    public void showVideoAd() {
        // getAndSet consumes the loaded flag, so a second call before the next onAdReady logs this
        // error and does nothing.
        if (!mIsAdLoaded.getAndSet(false) || mResponse == null) {
            Log.e(TAG, "Video ad is not loaded yet. Call showVideoAd() after onAdReady()");
            return;
        }
        AdUnitsModel unit = unitSettings();
        // The unit's displayClose wins when it is non-null, then the app's value; if both are
        // null, mIsCloseButtonEnabled decides (see the session argument below).
        Boolean displayClose = unit != null && unit.displayClose != null ? unit.displayClose : mSettings.displayClose;
        // -1 stands for "no unit entry" and falls through. For example, no unit and an app value
        // of 5 give 5 seconds, while no values at all give 0.
        int closeDelay = valueFromSettings(0, mSettings.closeButtonDelayInSec, unit == null ? -1 : unit.closeButtonDelayInSec);
        // The session goes into a static map under a random key; the activity removes it in
        // onCreate.
        String key = ZaprVideoPlayerActivity.register(new PlayerSession(mResponse, mMediaFile,
                displayClose != null ? displayClose : mIsCloseButtonEnabled, closeDelay));
        Intent intent = new Intent(mContext, ZaprVideoPlayerActivity.class)
                .putExtra(ZaprVideoPlayerActivity.EXTRA_SESSION_KEY, key);
        // A non-Activity context, such as the application context, needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        if (!(mContext instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        // The session now owns the file and deletes it on close, so destroy must not delete it.
        // Because mIsRequestInProcess is already false, loadAd can fetch the next ad straight
        // away.
        mResponse = null;
        mMediaFile = null;
    }

    /**
     * Cancels the block timer and drops queued main-thread results. It deletes a cached file that
     * was never shown and resets the flags, so a later loadAd starts fresh. With the listener set
     * to null, later session events go unreported.
     */
    public void destroy() {
        if (mBlockTimer != null) mBlockTimer.cancel();
        mBlockTimer = null;
        mHandler.removeCallbacksAndMessages(null);
        if (mMediaFile != null) mMediaFile.delete();
        mMediaFile = null;
        mResponse = null;
        mListener = null;
        mIsAdLoaded.set(false);
        mIsRequestInProcess.set(false);
        mTimeToBlockRequest.set(0);
    }

    /** Called after a completed view; the rewarded ad adds the reward. */
    void onVideoCompleted(VideoAdResponse response) {
        // The base version only reports the finish; the rewarded subclass calls it and then adds
        // the reward.
        if (mListener != null) mListener.onVideoAdFinished();
    }

    /**
     * Every error path goes through here, so the in-process flag is always cleared and loadAd can
     * run again once any block ends.
     */
    private void notifyError(int code, String message) {
        mIsRequestInProcess.set(false);
        if (mListener != null) mListener.onVideoAdError(code, message);
    }

    /**
     * A linear search of the settings' unit list by id; it returns null when no entry matches.
     */
    private AdUnitsModel unitSettings() {
        for (AdUnitsModel unit : mSettings.adUnitsModelList) {
            if (TextUtils.equals(unit.id, mAdUnitId)) return unit;
        }
        return null;
    }

    /** The unit's value, else the app's, else the default; negative values are unset. */
    private static int valueFromSettings(int defaultValue, int appValue, int unitValue) {
        // Only values above 0 count as set, so 0 also falls through. For example, (5000, 0, 3000)
        // gives 3000 and (5000, 8000, 0) gives 8000.
        return unitValue > 0 ? unitValue : appValue > 0 ? appValue : defaultValue;
    }

    private void block(int seconds) {
        // Starting a new block replaces any running timer rather than adding to it.
        if (mBlockTimer != null) mBlockTimer.cancel();
        mTimeToBlockRequest.set(seconds);
        mBlockTimer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so a partial second still counts; for example, 2400 ms left gives 3,
                // and the value reaches 0 only in onFinish.
                mTimeToBlockRequest.set((int) Math.ceil(millisUntilFinished / 1000.0));
            }

            @Override
            public void onFinish() {
                mTimeToBlockRequest.set(0);
            }
        }.start();
        if (mAdStatusListener != null) mAdStatusListener.adRequestBlocked(seconds);
    }

    /** Block time from settings (unit, then app, 0 allowed), else the default. */
    private int blockTime(int defaultValue, int appValue, Integer unitValue) {
        // Unlike valueFromSettings, 0 is a valid override here that means no block; a null or
        // negative unit value falls back to the app value, then to the default.
        return unitValue != null && unitValue >= 0 ? unitValue : appValue >= 0 ? appValue : defaultValue;
    }

    /**
     * The address is the one set on the ad, else the device property video_ad_server_url, else the
     * settings' adServerUrl (unit, then app), else the default.
     */
    private GenericHttpRequest buildRequest() {
        GenericHttpRequest request = new GenericHttpRequest();
        // Later assignments override this default: the device property, and then an address set on
        // the ad.
        request.requestBaseUrl = AD_SERVER_BASE_URL;
        request.httpMethod = Constants.HTTP_METHOD_POST;
        request.addRequestHeader(Constants.REQUEST_HEADER_USER_AGENT, Util.fetchUserAgent(mContext));
        request.addRequestHeader(Constants.HEADER_CONTENT_TYPE, Constants.CONTENT_TYPE_APPLICATION_JSON);
        request.addRequestHeader(Constants.REQUEST_HEADER_ACCEPT, Constants.CONTENT_TYPE_APPLICATION_JSON);
        Util.setCustomAdRequest(request, mSettings, mAdUnitId);
        Map<String, String> properties = Log.getOnDeviceCustomProperties(mContext.getApplicationContext());
        if (properties != null && !TextUtils.isEmpty(properties.get(Constants.PROPERTY_AD_SERVER_URL_VIDEO))) {
            request.requestBaseUrl = properties.get(Constants.PROPERTY_AD_SERVER_URL_VIDEO);
        }
        // Once this property turns test mode on, it stays on for every later request of this
        // instance.
        if (properties != null && "true".equalsIgnoreCase(properties.get(Constants.PROPERTY_TEST_AD_MODE))) {
            mIsTestModeEnabled = true;
        }
        if (!TextUtils.isEmpty(mAdServerUrl)) {
            request.requestBaseUrl = mAdServerUrl;
        }
        // The body is built last, so its "test" flag reflects the device property applied above.
        request.postData = requestBody().toString();
        return request;
    }

    /**
     * The banner request body (OpenRTB style) for a full-screen video impression.
     */
    private JSONObject requestBody() {
        JSONObject body = new JSONObject();
        // Any exception, from JSON or from device info, is logged, and the partly filled body is
        // still returned and sent.
        try {
            Context c = mContext;
            body.put("id", UUID.randomUUID().toString());
            // A settings requestStatus of 2 also marks the request as a test.
            if (mIsTestModeEnabled || mSettings.requestStatus == 2) body.put("test", 1);
            body.put("ext", new JSONObject().put("adunitid", mAdUnitId).put("ts", Util.getCurrentTimestamp())
                    .put("adf", (mIsRewarded ? Constants.AD_FORMAT.rewardedvideo : Constants.AD_FORMAT.video).name()));
            if (mUserInfo != null) {
                JSONObject user = new JSONObject().putOpt("gender", mUserInfo.getGender());
                // getYob returns 0 when no age is set, so no yob is sent then; for example, age 30
                // gives the current year minus 30.
                if (mUserInfo.getYob() > 1920) user.put("yob", mUserInfo.getYob());
                body.put("user", user);
            }
            JSONObject geo = new JSONObject().put("country", Util.getDeviceCounty(c));
            // Location is sent only when settings enable detection. loc_age is in seconds, so a
            // fix 90,000 ms old gives 90.
            LocationValue location = Boolean.TRUE.equals(mSettings.detectLocation) ? LocationManager.getLocation(c) : null;
            if (location != null) {
                geo.put("lat", location.latitude).put("lon", location.longitude).put("type", 1)
                        .put("ext", new JSONObject().put("loc_age", (System.currentTimeMillis() - location.timestamp) / 1000));
            }
            JSONObject device = new JSONObject().putOpt("ifa", Util.getAdvtIdFromCache(c))
                    .putOpt("dpidsha1", Util.getSha1HashedAndroidId(c)).put("geo", geo).put("ua", Util.fetchUserAgent(c))
                    .put("ext", new JSONObject().put("osName", Util.getDeviceInfo(c, Util.DEVICE_INFO_TYPE.OS)));
            if (Util.getDoNotTrackStatus(c)) device.put("lmt", 1);
            // Each pair maps a JSON key to a DEVICE_INFO_TYPE constant name, which valueOf looks
            // up. A name with no matching constant throws, and the catch below leaves the rest of
            // the body out.
            String[][] fields = {{"connectiontype", "CONNECTION_TYPE"}, {"carrier", "CARRIER"}, {"osv", "OS_VERSION"},
                    {"ppi", "PPI_SCREEN_DENSITY"}, {"w", "SCREEN_WIDTH"}, {"h", "SCREEN_HEIGHT"}, {"hwv", "HARDWARE_VERSION"},
                    {"make", "MAKE"}, {"model", "MODEL"}, {"language", "LANGUAGE"}};
            for (String[] field : fields) {
                Object value = Util.getDeviceInfo(c, Util.DEVICE_INFO_TYPE.valueOf(field[1]));
                // Empty-string values are left out; every other value, of any type, is put as it
                // is.
                if (!"".equals(value)) device.put(field[0], value);
            }
            body.put("device", device);
            body.put("app", new JSONObject().put("name", Util.getDeviceInfo(c, Util.DEVICE_INFO_TYPE.APP_NAME))
                    .put("ver", Util.getDeviceInfo(c, Util.DEVICE_INFO_TYPE.APP_VERSION))
                    .put("bundle", Util.getDeviceInfo(c, Util.DEVICE_INFO_TYPE.APP_BUNDLE)));
            JSONObject video = new JSONObject().put("mimes", new JSONArray().put(Constants.MIME_TYPE_VIDEO_MP4)
                    .put(Constants.MIME_TYPE_VIDEO_3GPP).put(Constants.MIME_TYPE_VIDEO_WEBM));
            AdUnitsModel unit = unitSettings();
            // The unit setting overrides the app setting. Only an explicit FALSE blocks skippable
            // ads through battr; null leaves them allowed.
            Boolean skippable = unit != null && unit.enableSkippableAds != null ? unit.enableSkippableAds : mSettings.enableSkippableAds;
            if (Boolean.FALSE.equals(skippable)) {
                video.put("battr", new JSONArray().put(Constants.PARAM_VALUE_BATTR_BLOCK_SKIPPABLE_ADS));
            }
            // A single interstitial (instl 1) impression carrying the video object.
            body.put("imp", new JSONArray().put(new JSONObject().put("displaymanagerver", Constants.SDK_VERSION)
                    .put("instl", 1).put("video", video)));
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return body;
    }

    /**
     * Both callbacks arrive on the worker thread and are posted to the main handler, so ad state
     * only changes on the main thread.
     */
    private final NetworkRequestListener mAdRequestListener = new NetworkRequestListener() {
        @Override
        public void onNetworkRequestComplete(final GenericHttpResponse response, GenericHttpRequest request) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleResponse(response);
                }
            });
        }

        @Override
        public void onNetworkErrorOccurred(final NetworkError error, GenericHttpRequest request) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdUnitsModel unit = unitSettings();
                    // A network failure blocks further requests: the unit's time if it is 0 or
                    // more, then the app's, then the network-error default.
                    block(blockTime(Constants.BLOCK_AD_REQUEST_TIME_SEC_FOR_NETWORK_ERROR, mSettings.blockAdRequestTimeInSecForNwError,
                            unit == null ? null : unit.blockAdRequestTimeInSecForNwError));
                    notifyError(error.errorCode, error.errorMessage);
                }
            });
        }
    };

    private void handleResponse(GenericHttpResponse httpResponse) {
        // The test is contains, not equality, so "application/json; charset=utf-8" passes.
        if (httpResponse.contentType == null || !httpResponse.contentType.contains(Constants.CONTENT_TYPE_APPLICATION_JSON)) {
            notifyError(1005, "Invalid response received");
            return;
        }
        VideoAdResponse response = VideoAdResponse.parse(httpResponse.responseData);
        if (response == null) {
            notifyError(1006, "Error in response parsing");
        } else if (response.errorCode >= 0) {
            if (response.errorCode == 1001 || response.errorCode == 1007 || response.errorCode == 1009) {
                AdUnitsModel unit = unitSettings();
                block(blockTime(Constants.BLOCK_AD_REQUEST_TIME_SEC, mSettings.nextAdRequestTimeInSec,
                        unit == null ? null : unit.nextAdRequestTimeInSec));
            }
            notifyError(response.errorCode, TextUtils.isEmpty(response.errorDesc) ? "Unable to serve ad" : response.errorDesc);
        } else {
            // Cleared before the listener runs, so the request counts as finished even if the VAST
            // check below fails.
            mIsRequestInProcess.set(false);
            if (mListener != null) mListener.onResponseReceived(response);
            // The listener has already seen the response at this point; without a playable media
            // file the ad is dropped with error 1005.
            if (!response.parseVast()) {
                notifyError(1005, "Invalid VAST: no playable media file");
                return;
            }
            // The response is stored only after its VAST passes, and then cached right away when
            // pre-caching is on.
            mResponse = response;
            if (mIsPreCachingEnabled) cacheVideoAd();
        }
    }

    /** @return null on success, else the error in the worker's codes */
    private static NetworkError download(String mediaUrl, File file, int timeout) {
        // The same timeout applies to connecting and to each read, not to the whole download.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mediaUrl).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (connection.getResponseCode() != 200) {
                return new NetworkError(1002, "Network Error. HTTP Error Code: " + connection.getResponseCode()
                        + " Message: " + connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Stops when read returns -1 (or 0) and writes only the n bytes that were read.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return null;
        } catch (MalformedURLException e) {
            return new NetworkError(1009, "Invalid request url : " + mediaUrl);
        } catch (SocketTimeoutException e) {
            return new NetworkError(1003, "Timeout Exception. url : " + mediaUrl);
        } catch (Exception e) {
            return new NetworkError(1002, "Network error while making the request to URL: " + mediaUrl);
        } finally {
            // Runs on every path, including the early non-200 return.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * What the player needs from the ad: the media, the trackers and where to report.
     */
    final class PlayerSession {
        final VideoAdResponse response;
        final File mediaFile;
        final boolean showCloseButton;
        final int closeButtonDelayInSec;

        PlayerSession(VideoAdResponse response, File mediaFile, boolean showCloseButton, int closeButtonDelayInSec) {
            this.response = response;
            this.mediaFile = mediaFile;
            this.showCloseButton = showCloseButton;
            this.closeButtonDelayInSec = closeButtonDelayInSec;
        }

        void fire(List<String> urls) {
            // A null list is a no-op; each URL gets its own tracker request on the executor.
            for (int i = 0; urls != null && i < urls.size(); i++) {
                RequestPoolExecutor.getExecutor().execute(new NetworkRequestWorker(new TrackerRequest(urls.get(i)), TRACKER_LISTENER));
            }
        }

        void onStarted() {
            fire(response.impressionUrls);
            // get returns null when the response has no trackers for that event, and fire accepts
            // null.
            fire(response.trackingUrls.get("start"));
            if (mListener != null) mListener.onVideoAdStarted();
        }

        void onClicked() {
            fire(response.clickTrackingUrls);
            if (mListener != null) mListener.onVideoAdClicked();
        }

        void onCompleted() {
            fire(response.trackingUrls.get("complete"));
            // The complete trackers fire first; then the ad's hook reports the finish and, for
            // rewarded ads, the reward.
            onVideoCompleted(response);
        }

        void onError(String message) {
            // Reported straight to the listener with code 1005 and not through notifyError, since
            // no request is in progress.
            if (mListener != null) mListener.onVideoAdError(1005, message);
        }

        void onClosed() {
            // The session owns the file after showVideoAd, so closing the player deletes it.
            if (mediaFile != null) mediaFile.delete();
            if (mListener != null) mListener.onVideoPlayerClosed();
        }
    }

    /**
     * One shared listener serves every tracker request.
     */
    private static final TrackerNetRequestListener TRACKER_LISTENER = new TrackerNetRequestListener();
}
