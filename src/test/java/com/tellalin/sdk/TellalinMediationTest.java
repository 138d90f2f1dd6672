/*
 * Robolectric tests for the mediation flow, from the game's calls into AdManager and
 * SessionManager out to the stub ad server. They cover caching and showing video ads, failures
 * that happen before any request, data consent, uploads of categories, sessions and purchases,
 * gratification, and in-feed and in-game ads. Every delegate is a recorder that appends one string
 * per call to the shared calls list, so a test can compare the exact sequence of callbacks.
 * server.requests(name) shows which calls went out and with what query or body. The cache helper
 * is the usual first step: it sets the config with an activity, asks for a video ad and waits for
 * the caching callback.
 */
package com.tellalin.sdk;

import static com.tellalin.TellalinTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.FrameLayout;

import com.tellalin.TellalinAds;
import com.tellalin.TellalinTestSupport;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.models.InAppPurchaseDetail;
import com.tellalin.sdk.session.SessionData;
import com.tellalin.sdk.session.SessionManager;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.stub.TellalinAdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TellalinMediationTest {
    private TellalinAdServer server;
    private Application app;
    /**
     * A real activity built through its lifecycle, which the SDK takes as its context in
     * setTellalinConfig.
     */
    private Activity activity;
    /** Calls of the SDK's delegates as "method arg1 arg2 ...". */
    private final List<String> calls = new ArrayList<>();

    /**
     * All recorders made here append to the same calls list, so callbacks from different delegates
     * interleave in the order they happened.
     */
    private <T> T recorder(Class<T> type) {
        return TellalinTestSupport.recorder(type, calls);
    }

    @Before
    public void setUp() throws Exception {
        server = TellalinTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The video delegate is registered before every test, so the caching, display and
        // gratification callbacks of each test land in calls.
        AdManager.getInstance().setVideoAdDelegate(recorder(TellalinAds.VideoAd.VideoAdDelegate.class));
    }

    @After
    public void tearDown() {
        TellalinTestSupport.tearDown(server);
    }

    private AdConfig cache(String screen) throws Exception {
        // The config must be set before caching. Without it, caching fails with
        // ERROR_INVALID_CONTEXT, as a later test shows.
        AdManager.getInstance().setTellalinConfig("app1", "key1", activity);
        AdConfig config = AdConfig.createWith(screen, true, AdFormat.VIDEO);
        AdManager.getInstance().cacheAd(config);
        // The wait ends on either videoAdCachingCompleted or videoAdCachingFailed, since both
        // start with videoAdCaching.
        await(() -> calls.stream().anyMatch(c -> c.startsWith("videoAdCaching")));
        return config;
    }

    @Test
    public void cachedVideoIsReportedAndShownInTheAdActivity() throws Exception {
        AdConfig config = cache("A");
        // The callback carries the screen A, the boolean from createWith and the amount 2.5 from
        // the served ad, and nothing else was called.
        assertEquals(Arrays.asList("videoAdCachingCompleted A true 2.5"), calls);
        assertTrue(AdManager.getInstance().isAdCached(config));
        TellalinAdServer.Request ad = server.requests("ad").get(0);
        assertEquals("app1", ad.query.get("appId"));
        assertEquals("key1", ad.query.get("securityKey"));

        AdManager.getInstance().showAd(config);
        // showAd starts the ad activity after a delay, so the test waits until Robolectric has
        // recorded a started activity.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TellalinAdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("offer-A", ((com.tellalin.sdk.models.adcampaign.AdCampaign) intent.getSerializableExtra("AD_CAMPAIGN")).getOfferId());
        assertEquals(config, intent.getSerializableExtra("AD_CONFIG"));
        assertNotNull(intent.getSerializableExtra("AD_NETWORK_INFO"));
        // Exactly NEW_TASK and CLEAR_TOP are set on the intent, with no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
    }

    @Test
    public void missingMediaFailsTheCachingAndDropsTheCampaign() throws Exception {
        AdConfig config = cache("nomedia");
        assertEquals(1, calls.size());
        // The stub's nomedia screen serves an ad whose media cannot be fetched, so caching ends in
        // ERROR_SERVER and nothing stays cached.
        assertTrue(calls.get(0), calls.get(0).startsWith("videoAdCachingFailed nomedia true ERROR_SERVER"));
        assertFalse(AdManager.getInstance().isAdCached(config));
    }

    @Test
    public void noContextAndOfflineFailBeforeAnyRequest() throws Exception {
        // No setTellalinConfig has been made yet, so this call fails for want of a context.
        AdManager.getInstance().cacheAd(AdConfig.createWith("A", true, AdFormat.VIDEO));
        // With no active network info, the SDK sees the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdManager.getInstance().setTellalinConfig("app1", "key1", activity);
        AdManager.getInstance().cacheAd(AdConfig.createWith("A", true, AdFormat.VIDEO));
        // Both failures show up without any await, so they are reported at once, and not even the
        // network list is requested.
        assertEquals(2, calls.size());
        assertTrue(calls.get(0).contains("ERROR_INVALID_CONTEXT"));
        assertTrue(calls.get(1).contains("ERROR_NO_CONNECTION"));
        assertTrue(server.requests("AdNetworksV2").isEmpty());
    }

    @Test
    public void consentReachesTheNetworksAndRestrictionStopsCategoriesAndPurchases() throws Exception {
        TellalinAds.ConsentInfo restricted = new TellalinAds.ConsentInfo();
        // GDPR applies but consent is not available, which is the restricted state.
        restricted.setGDPRApplicable(true);
        AdManager.getInstance().setDataAccessConsent(restricted);
        cache("A");
        await(() -> !server.requests("init").isEmpty());
        // While restricted, no categories request is made, even after init has reached the server.
        assertTrue(server.requests("categories").isEmpty());
        // This purchase is held back. Only the purchase tracked after consent reaches the server,
        // which is why the count is exactly 1.
        SessionManager.trackPurchase(app, new InAppPurchaseDetail());

        List<AdNetwork> networks = AdManager.getInstance().getAdNetworks();
        // A recording network added to the live list lets the test see that the consent change is
        // pushed to the listed networks.
        networks.add(recorder(AdNetwork.class));
        TellalinAds.ConsentInfo given = new TellalinAds.ConsentInfo();
        given.setGDPRApplicable(true);
        given.setGDPRConsentAvailable(true);
        AdManager.getInstance().setDataAccessConsent(given);
        // The call's argument is the given ConsentInfo itself, compared through its string form.
        assertTrue(calls.contains("notifyDataConsentChanged " + given));

        SessionManager.trackPurchase(app, new InAppPurchaseDetail());
        await(() -> !server.requests("purchase").isEmpty());
        assertEquals(1, server.requests("purchase").size());
    }

    @Test
    public void categoriesOfInstalledAppsArePostedAndAnIntervalOfZeroStopsThem() throws Exception {
        cache("A");
        // A nonzero last fetch time marks the category upload as done.
        await(() -> TellalinStorage.getStore(app).getLastCategoryFetchTime() > 0);
        assertEquals(1, server.requests("category").size());
        // The installed apps are sent as a JSON map from category to count.
        assertEquals("{\"games\":1}", server.requests("category").get(0).body);

        // The fetch time is reset so that only the zero interval decides whether a new fetch
        // happens.
        TellalinStorage.getStore(app).setLastCategoryFetchTime(0);
        TellalinStorage.getStore(app).setCategoryFetchInterval(0);
        SessionManager.fetchCategories(app);
        await(() -> true);
        // categories still shows only the request from the first fetch, so an interval of 0 turns
        // fetching off.
        assertEquals(1, server.requests("categories").size());
    }

    @Test
    public void onlyInactiveSessionsAreUploadedAndRemoved() throws Exception {
        SessionManager.start(app);
        String old = SessionManager.getSessionId().toString();
        // Fresh static state as after a restart, while the session saved by the first start stays
        // on disk.
        TellalinTestSupport.setUp().stop(); // a later process start
        // The second setUp's server has just been stopped, so this property points the SDK back at
        // this test's server.
        System.setProperty("tellalin.baseUrl", server.baseUrl());
        AdManager.getInstance().setTellalinConfig("app1", "key1", activity);
        SessionManager.start(app);
        SessionManager.sendSessions(app);
        // Inactive sessions are removed once uploaded, so the upload is done when only one session
        // is left.
        await(() -> sessions().size() == 1);
        assertEquals(1, server.requests("session").size());
        JSONObject sent = new JSONObject(server.requests("session").get(0).body);
        // The body names the earlier session by s_id and carries its data under s_d, and the
        // session left is the current one.
        assertEquals(old, sent.getString("s_id"));
        assertTrue(sent.has("s_d"));
        assertEquals(SessionManager.getSessionId(), sessions().get(0).getSessionId());
    }

    @SuppressWarnings("unchecked")
    private static List<SessionData> sessions() throws Exception {
        Object holder = TellalinTestSupport.get(SessionManager.class, "sessionDetails");
        return (List<SessionData>) holder.getClass().getMethod("getSessions").invoke(holder);
    }

    @Test
    public void gratificationPostsAmountAndNetworkId() throws Exception {
        AdConfig config = cache("A");
        AdNetwork network = AdManager.getInstance().getAdNetworks().get(0);
        // Reports 2.5 as gratified through the first network's info, as an ad activity would.
        AdManager.getInstance().adGratified(config, 2.5, network.getAdNetworkInfo());
        await(() -> !server.requests("gratification").isEmpty());
        JSONObject body = new JSONObject(server.requests("gratification").get(0).body);
        // The id of the network info goes out as the string "1".
        assertEquals("1", body.getString("networkId"));
        assertEquals(2.5, body.getDouble("amount"), 0);
        // Gratification also reaches the video delegate, with screen, boolean and amount.
        assertTrue(calls.contains("videoAdGratified A true 2.5"));
    }

    @Test
    public void inFeedAdIsReadyInItsContainer() throws Exception {
        AdManager.getInstance().setTellalinConfig("app1", "key1", activity);
        FrameLayout container = new FrameLayout(activity);
        AdManager.getInstance().loadAdInContainer(activity, AdConfig.createWith("F", true, AdFormat.VIDEO), container, 300,
                recorder(TellalinAds.OSAds.OSAdsDelegate.class));
        await(() -> !calls.isEmpty());
        // adReady goes to the OSAds delegate passed in here, which shares calls, and the ad view
        // is added as the container's only child.
        assertEquals(Arrays.asList("adReady F"), calls);
        assertEquals(1, container.getChildCount());
        // Destroying by the screen name F removes the view from the container again.
        AdManager.getInstance().destroyAdInContainer("F");
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void inGameAssetsAreReadyWithTheirPath() throws Exception {
        AdManager.getInstance().setTellalinConfig("app1", "key1", activity);
        AdManager.getInstance().setIGADelegate(recorder(TellalinAds.InGameAd.IGADelegate.class));
        AdManager.getInstance().fetchIGAAssets("G");
        await(() -> !calls.isEmpty());
        assertTrue(calls.get(0), calls.get(0).startsWith("igaAssetsReady G /"));
        // The callback ends with an absolute path, and that path must be an existing file.
        assertTrue(new java.io.File(calls.get(0).substring("igaAssetsReady G ".length())).isFile());
        assertEquals("G", server.requests("iga/assets").get(0).query.get("screen"));
    }

    @Test
    public void purchasePriceGoesOutAsTheGameGaveIt() throws Exception {
        InAppPurchaseDetail purchase = new InAppPurchaseDetail();
        // As a double, 4.99f would print as 4.989999771118164. The body must say 4.99, so the
        // price goes out in the float's own short decimal form.
        purchase.setPrice(4.99f);
        SessionManager.trackPurchase(app, purchase);
        await(() -> !server.requests("purchase").isEmpty());
        assertEquals("4.99", new JSONObject(server.requests("purchase").get(0).body).get("price").toString());
    }
}
