/*
 * Groups static campaign helpers: text and URL checks, a single background thread, session and
 * advertising-id setup, and the config request whose JSON is written into TellalinStorage and the
 * campaign registry. A SharedPreferences file maps each downloaded offer id to its download time.
 * saveDownloadedCampaign writes that time, refresh reads it to queue offers older than a day in
 * AdManager.expiredOffers, and removeExpiredOffer drops the entry together with the offer's cached
 * video. Analytics events reach the tracker only when the given details enable them.
 */
package com.tellalin.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.URLUtil;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.CampaignRegistry;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.AnalyticsDetails;
import com.tellalin.sdk.analytics.tracking.AnalyticsTracker;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.CampaignModel;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.BaseRequestTask;
import com.tellalin.sdk.net.RequestMethodType;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Campaign helpers: the server config, downloaded offers and their expiry, analytics.
 */
public final class CampaignUtils {
    /**
     * A downloaded offer expires this long after its download.
     */
    private static final long OFFER_LIFETIME = 24L * 60 * 60 * 1000;
    /**
     * Name of the SharedPreferences file mapping offer id to download time in milliseconds.
     */
    private static final String OFFERS = "tellalin_offers";
    /**
     * One worker thread, so tasks given to runInBackground run one at a time, in the order they
     * were queued.
     */
    private static final ExecutorService background = Executors.newSingleThreadExecutor();

    private CampaignUtils() {
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils2.isNotEmpty(s);
    }

    /**
     * Non-empty and not the text "null".
     */
    public static boolean isValid(String s) {
        // The test is trimmed and ignores case, so " NULL " is rejected, as are "", "  " and null.
        return StringUtils2.hasText(s) && !"null".equalsIgnoreCase(s.trim());
    }

    public static boolean isValidCreative(String creative) {
        return isValid(creative);
    }

    public static boolean isValidUrl(String url) {
        return isValid(url) && URLUtil.isNetworkUrl(url.trim());
    }

    /**
     * Density-independent pixels to pixels, rounded.
     */
    public static int dpToPx(Context context, int dp) {
        // Example: 10 dp at density 2.625 is 26.25, which rounds to 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    /**
     * Counts the session and reads the advertising id in the background.
     */
    public static void prepare(final Context context) {
        final TellalinStorage store = TellalinStorage.getStore(context);
        // The session count grows on the calling thread, before any background work is queued.
        store.setSessionCount(store.getSessionCount() + 1);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // The advertising-id lookup blocks and may not run on the main thread, so it
                    // runs on the executor.
                    com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                            com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // The id is stored only when the user has not limited ad tracking; otherwise
                    // the earlier stored id stays.
                    if (info != null && !info.isLimitAdTrackingEnabled() && info.getId() != null)
                        store.setAdId(info.getId());
                } catch (Throwable t) {
                    // Catching Throwable rather than Exception also covers errors such as the Play
                    // services classes being absent at run time.
                    Logger.d("advertising id not available: " + t.getMessage());
                }
            }
        });
    }

    /**
     * GET {base}config with the app parameters. Its JSON fills the storage and the
     * "get_categories" registry entry. The callback runs when the request ends, also on failure
     * (then the stored values stay).
     */
    public static void fetchConfig(final Context context, final AdManager.ConfigCallback callback) {
        new BaseRequestTask<JSONObject>(context) {
            @Override
            protected JSONObject parseResponse(String response) {
                try {
                    return new JSONObject(response);
                } catch (Exception e) {
                    Logger.printStackTrace("invalid config", e);
                    // A body that is not JSON gives null, which onPostExecute treats as a failed
                    // load.
                    return null;
                }
            }

            @Override
            protected String getUrl() {
                // The URL ends in "?" so that the parameter string can follow it directly.
                return UrlEncoder.getBaseUrl() + "config?";
            }

            @Override
            protected String getParameters() {
                AdManager m = AdManager.getInstance();
                return UrlEncoder.buildAdNetworksParams(context, m.getApplicationId(), m.getSecurityKey());
            }

            @Override
            protected RequestMethodType getMethodType() {
                return RequestMethodType.GET;
            }

            @Override
            protected void onPostExecute(JSONObject config) {
                if (config != null) applyConfig(context, config);
                else Logger.e("config not loaded, using stored values");
                // The callback fires whether or not a config was applied.
                callback.onConfigLoaded();
            }
        }.execute();
    }

    private static void applyConfig(Context context, JSONObject c) {
        TellalinStorage s = TellalinStorage.getStore(context);
        // ua_url and notification change only when the config names them. Every other field falls
        // back to its stored value when its key is missing, so a partial config keeps the earlier
        // settings.
        if (c.has("ua_url")) s.setUserAgentHtml(c.optString("ua_url"));
        s.setFrameDataUrl(c.optString("frame_url", s.getFrameDataUrl()));
        s.setSecondaryFrameDataUrl(c.optString("secondary_frame_url", s.getSecondaryFrameDataUrl()));
        s.setGestureDataUrl(c.optString("gesture_url", s.getGestureDataUrl()));
        s.setVpaidConfig(c.optString("vpaid_config", s.getVpaidConfig()));
        s.setBackButtonState(c.optInt("back_button", s.getBackButtonState()));
        s.setDataReportingEnabled(c.optBoolean("data_reporting", s.isDataReportingEnabled()));
        if (c.has("notification")) s.setNotification(c.optString("notification"));
        s.setCategoryFetchInterval(c.optLong("category_interval", s.getCategoryFetchInterval()));
        JSONObject cat = c.optJSONObject("get_categories");
        if (cat != null) {
            // Any method other than "POST", in any letter case and including a missing one,
            // becomes GET.
            RequestMethodType method = "POST".equalsIgnoreCase(cat.optString("method")) ? RequestMethodType.POST : RequestMethodType.GET;
            // A missing url or params becomes an empty string.
            CampaignRegistry.getInstance().put("get_categories", new CampaignModel(cat.optString("url"), cat.optString("params"), method));
        }
    }

    /**
     * Offers downloaded more than a day ago are queued in AdManager.expiredOffers.
     */
    public static void refresh(Context context) {
        SharedPreferences offers = context.getSharedPreferences(OFFERS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> e : offers.getAll().entrySet()) {
            // Values that are not Long are skipped. Example: an offer saved at time T and checked
            // at T + 25 h is queued, because 25 h exceeds the 24 h lifetime. The contains check
            // keeps each id in the list only once.
            if (e.getValue() instanceof Long && now - (Long) e.getValue() > OFFER_LIFETIME
                    && !AdManager.expiredOffers.contains(e.getKey()))
                AdManager.expiredOffers.add(e.getKey());
        }
    }

    /**
     * Records a downloaded offer with its download time.
     */
    public static void saveDownloadedCampaign(Context context, AdCampaign campaign, AdNetworkInfo info) {
        // Keyed by offer id, so saving the same offer again resets its download time; info is not
        // read here.
        context.getSharedPreferences(OFFERS, Context.MODE_PRIVATE).edit()
                .putLong(campaign.getOfferId(), System.currentTimeMillis()).apply();
    }

    /**
     * Forgets an expired offer and deletes its cached video (when the campaign is known). True
     * when the offer was recorded.
     */
    public static boolean removeExpiredOffer(Context context, AdCampaign campaign, String offerId, AdNetworkInfo info) {
        SharedPreferences offers = context.getSharedPreferences(OFFERS, Context.MODE_PRIVATE);
        // Read before the removal below, so the result tells whether the offer was recorded at
        // all.
        boolean known = offers.contains(offerId);
        if (campaign != null && info != null) {
            String folder = FileUtils2.getVideoCacheDirectory(AdManager.getInstance().getApplicationId());
            // This is the same name as the video copy that FileUtils2.getCachedUrl finds; a copy
            // in the cards folder is left in place.
            FileUtils2.deleteFile(new File(FileUtils2.getDirectoryPath(context, folder),
                    FileUtils2.getCacheFileName(campaign.getCampaignFormUrl(), info.getName())));
        }
        // The record is removed even when the campaign or info is null.
        offers.edit().remove(offerId).apply();
        return known;
    }

    /**
     * Passes an event to the analytics tracker when the publisher enabled analytics.
     */
    public static void sendAnalytics(Context context, String event, AnalyticsDetails details, Map<String, String> properties) {
        // Null details send nothing.
        if (details != null && details.isAnalyticsEnabled())
            AnalyticsTracker.getInstance().logEvent(context, event, properties);
    }

    public static void logEvent(Context context, String event, AnalyticsDetails details, Map<String, String> properties) {
        // The log line is written even when analytics are off.
        Logger.d("event: " + event + " " + properties);
        sendAnalytics(context, event, details, properties);
    }
}
