/*
 * Tests the MoPub custom-event adapters (rewarded video, interstitial, banner and native) that sit
 * on top of the Tellalin SDK. setUp resets the SDK and starts the local ad server through
 * TellalinTestSupport. It also clears static state that outlives each test: the rewarded-video
 * call log, BaseNativeAd impressions, the native adMap and the GDPR settings. Host records the
 * interstitial, banner and native callbacks as strings. Some tests call the adapters' SDK
 * callbacks directly. Others load through the server and use await until a result comes back.
 * Screens named "nofill…" end without an ad.
 */
package com.mopub.mobileads;

import static com.tellalin.TellalinTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.MediaLayout;
import com.mopub.nativeads.NativeErrorCode;
import com.tellalin.TellalinAds;
import com.tellalin.TellalinTestSupport;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.pokktnativead.TellalinNativeAdLayout;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.stub.TellalinAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TellalinMoPubAdaptersTest {
    private TellalinAdServer server;
    private Activity activity;
    /**
     * This is an alias of the static list where the rewarded-video manager records "<event>
     * <adapter class> <id> …" entries. setUp clears it because it is shared by every test.
     */
    private final List<String> rv = MoPubRewardedVideoManager.calls;
    private final Host host = new Host();

    /** The mediation host's listeners: records "<callback>[ <detail>]". */
    static class Host implements CustomEventInterstitial.CustomEventInterstitialListener,
            CustomEventBanner.CustomEventBannerListener, CustomEventNative.CustomEventNativeListener {
        final List<String> calls = new ArrayList<>();
        final List<BaseNativeAd> ads = new ArrayList<>();

        public void onInterstitialLoaded() { calls.add("Loaded"); }
        public void onInterstitialFailed(MoPubErrorCode e) { calls.add("Failed " + e); }
        public void onInterstitialShown() { calls.add("Shown"); }
        public void onInterstitialClicked() { calls.add("Clicked"); }
        public void onInterstitialDismissed() { calls.add("Dismissed"); }
        public void onBannerLoaded(View v) { calls.add("BannerLoaded"); }
        public void onBannerFailed(MoPubErrorCode e) { calls.add("BannerFailed " + e); }
        public void onBannerClicked() { calls.add("BannerClicked"); }
        public void onBannerExpanded() { calls.add("BannerExpanded"); }
        public void onBannerCollapsed() { calls.add("BannerCollapsed"); }
        public void onNativeAdLoaded(BaseNativeAd ad) { ads.add(ad); calls.add("NativeLoaded"); }
        public void onNativeAdFailed(NativeErrorCode e) { calls.add("NativeFailed " + e); }
    }

    /**
     * Reads the arguments as key/value pairs, two at a time. For example, extras("A","1","B","2")
     * gives {A=1, B=2}. An odd count throws at kv[i + 1].
     */
    private static Map<String, String> extras(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /**
     * The app id and key are put after the caller's pairs, so they win over any same keys passed
     * in. This way every load passes the adapters' configuration check.
     */
    private static Map<String, String> app(String... kv) {
        Map<String, String> m = extras(kv);
        m.put("TELLALIN_APP_ID", "app1");
        m.put("TELLALIN_SEC_KEY", "key1");
        return m;
    }

    /** Screens of the ad requests the server got (a load left running by an earlier test may add "Default"). */
    private List<String> screens() {
        List<String> screens = new ArrayList<>();
        for (TellalinAdServer.Request r : server.requests("ad")) screens.add(r.query.get("screen"));
        return screens;
    }

    @Before
    public void setUp() throws Exception {
        server = TellalinTestSupport.setUp();
        // A real, started Activity is used because the interstitial test shows that an Application
        // context is refused.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        rv.clear();
        BaseNativeAd.impressions.clear();
        TellalinMoPubVideoNativeAd.adMap.clear();
        // Resetting the GDPR flag and the personal-info manager keeps one test's consent from
        // changing the next test's loads.
        MoPubWrapper.isGDPRApplicable = false;
        MoPub.setPersonalInformationManager(null);
    }

    @After
    public void tearDown() {
        TellalinTestSupport.tearDown(server);
    }

    @Test
    public void rewardedVideoRefusesMissingOrEmptyKey() throws Exception {
        // A missing key and an empty key are both refused. Each refusal logs one
        // ADAPTER_CONFIGURATION_ERROR load failure, which gives two identical entries, and the SDK
        // stays unconfigured with a null application id.
        assertFalse(new TellalinMoPubCustomRewardedVideo().checkAndInitializeSdk(activity, new HashMap<>(),
                extras("TELLALIN_APP_ID", "app1")));
        assertFalse(new TellalinMoPubCustomRewardedVideo().checkAndInitializeSdk(activity, new HashMap<>(),
                extras("TELLALIN_APP_ID", "app1", "TELLALIN_SEC_KEY", "")));
        String failure = "LoadFailure TellalinMoPubCustomRewardedVideo 12345 ADAPTER_CONFIGURATION_ERROR";
        assertEquals(Arrays.asList(failure, failure), rv);
        assertEquals(null, AdManager.getInstance().getApplicationId());
    }

    @Test
    public void rewardedVideoConfiguresSdkAndRelaysCallbacks() throws Exception {
        TellalinMoPubCustomRewardedVideo video = new TellalinMoPubCustomRewardedVideo();
        // The values are trimmed, so " app1 " becomes "app1" and " coins " becomes "coins". The
        // non-numeric skip time "ten" still leaves a default skip time of 10.
        assertTrue(video.checkAndInitializeSdk(activity, new HashMap<>(), extras("TELLALIN_APP_ID", " app1 ",
                "TELLALIN_SEC_KEY", " key1 ", "TELLALIN_SKIP_TIME", "ten", "TELLALIN_REWARD_NAME", " coins ")));
        assertEquals("app1", AdManager.getInstance().getApplicationId());
        assertEquals("key1", AdManager.getInstance().getSecurityKey());
        assertEquals(10, AdManager.getInstance().getAdPlayerViewConfig().getDefaultSkipTime());

        // These calls drive the adapter's SDK listener directly, without the server. A successful
        // caching result makes a video available.
        video.tellalinListener.adCachingResult("S", true, 0, "");
        assertTrue(video.hasVideoAvailable());
        // A reward of 2.7 is reported as "2 coins", so the fraction is dropped. The gratification
        // of 0 adds no Completed entry. Closing the ad makes it unavailable and logs Closed.
        video.tellalinListener.adGratified("S", 2.7);
        video.tellalinListener.adGratified("S", 0);
        video.tellalinListener.adClosed("S", true);
        assertFalse(video.hasVideoAvailable());
        assertEquals(Arrays.asList("LoadSuccess TellalinMoPubCustomRewardedVideo 12345",
                "Completed TellalinMoPubCustomRewardedVideo 12345 2 coins",
                "Closed TellalinMoPubCustomRewardedVideo 12345"), rv);
    }

    @Test
    public void interstitialNeedsAnActivityAndRelaysCachingAndDisplay() {
        TellalinMoPubCustomInterstitial ad = new TellalinMoPubCustomInterstitial();
        // The first load, with an Application context, fails with ADAPTER_CONFIGURATION_ERROR. The
        // second, with the activity, is accepted. The direct callbacks that follow map to Loaded,
        // NETWORK_NO_FILL and Shown, in that order.
        ad.loadInterstitial(RuntimeEnvironment.getApplication(), host, new HashMap<>(), app());
        ad.loadInterstitial(activity, host, new HashMap<>(), app("SCREEN", "I"));
        ad.adCachingResult("I", true, 0, "");
        ad.adCachingResult("I", false, 0, "no ad");
        ad.adDisplayedResult("I", true, "");
        assertEquals(Arrays.asList("Failed ADAPTER_CONFIGURATION_ERROR", "Loaded", "Failed NETWORK_NO_FILL", "Shown"),
                host.calls);
    }

    @Test
    public void interstitialLoadsFromTheAdServer() throws Exception {
        new TellalinMoPubCustomInterstitial().loadInterstitial(activity, host, new HashMap<>(), app("SCREEN", "I"));
        // await keeps running the main looper until the asynchronous load reports something to the
        // host.
        await(() -> !host.calls.isEmpty());
        assertEquals(Arrays.asList("Loaded"), host.calls);
        assertTrue(screens().contains("I"));
    }

    @Test
    public void bannerTakesTheHostSizeAndReportsOneLoad() {
        TellalinMoPubCustomBanner banner = new TellalinMoPubCustomBanner();
        Map<String, Object> local = new HashMap<>();
        // The host's 320x50 size reaches the banner's layout params unchanged, with no density
        // scaling.
        local.put("com_mopub_ad_width", 320);
        local.put("com_mopub_ad_height", 50);
        banner.loadBanner(activity, host, local, app("SCREEN", "B"));
        ViewGroup.LayoutParams p = banner.tellalinBannerView.getLayoutParams();
        assertEquals(320, p.width);
        assertEquals(50, p.height);
        // Dropping what the load itself reported means only the callbacks below are checked.
        host.calls.clear();

        // Two successful displays give a single BannerLoaded, and a resize gives BannerExpanded.
        // The two onInvalidate calls check that repeating the teardown does not throw.
        banner.adDisplayedResult("B", true, "");
        banner.adDisplayedResult("B", true, "");
        banner.bannerResized("B");
        assertEquals(Arrays.asList("BannerLoaded", "BannerExpanded"), host.calls);
        banner.onInvalidate();
        banner.onInvalidate();
    }

    @Test
    public void nativeTriesEachScreenThenReportsEmptyResponse() throws Exception {
        // The comma-separated screens are tried in turn. Only after both come back with no fill
        // does the host get a single EMPTY_AD_RESPONSE.
        new TellalinMoPubCustomEventNative().loadNativeAd(activity, host, new HashMap<>(),
                app("SCREEN", "nofillA,nofillB"));
        await(() -> !host.calls.isEmpty());
        assertEquals(Arrays.asList("NativeFailed EMPTY_AD_RESPONSE"), host.calls);
        List<String> screens = screens();
        // indexOf returns -1 when a screen is missing. The first test requires nofillA to be
        // present, and the second requires nofillB to come after it.
        assertTrue(screens.toString(), screens.indexOf("nofillA") >= 0 && screens.indexOf("nofillA") < screens.indexOf("nofillB"));
    }

    @Test
    public void nativeAdIsPreparedIntoTheMediaLayoutAndBlocksASecondLoad() throws Exception {
        TellalinMoPubCustomEventNative custom = new TellalinMoPubCustomEventNative();
        custom.loadNativeAd(activity, host, new HashMap<>(), app("SCREEN", "N"));
        await(() -> !host.calls.isEmpty());
        assertEquals(Arrays.asList("NativeLoaded"), host.calls);

        RelativeLayout container = new RelativeLayout(activity);
        MediaLayout media = new MediaLayout(activity);
        container.addView(media);
        BaseNativeAd ad = host.ads.get(0);
        // prepare puts a TellalinNativeAdLayout as the first child of the MediaLayout inside the
        // container. It also registers the ad under screen "N" and records exactly one impression.
        ad.prepare(container);
        assertTrue(media.getChildAt(0) instanceof TellalinNativeAdLayout);
        assertSame(ad, TellalinMoPubVideoNativeAd.adMap.get("N"));
        assertEquals(Arrays.asList(ad), BaseNativeAd.impressions);

        // While "N" is still tracked in adMap, a second load fails with NETWORK_INVALID_STATE.
        // destroyAd then empties the map.
        custom.loadNativeAd(activity, host, new HashMap<>(), app("SCREEN", "N"));
        assertEquals("NativeFailed NETWORK_INVALID_STATE", host.calls.get(1));
        TellalinMoPubCustomEventNative.destroyAd();
        assertTrue(TellalinMoPubVideoNativeAd.adMap.isEmpty());
    }

    @Test
    public void gdprConsentIsRelayedOnlyWhenTheExtrasSayItApplies() {
        TellalinAds.ConsentInfo before = AdManager.getInstance().getDataAccessConsent();
        // With consent EXPLICIT_YES and a GDPR flag of "TRUE " (case and trailing space
        // tolerated), the load replaces the SDK's consent object with one that is applicable and
        // has consent. With the flag "no", the same object remains, so nothing is relayed.
        MoPub.setPersonalInformationManager(new PersonalInfoManager(true, ConsentStatus.EXPLICIT_YES));
        new TellalinMoPubCustomInterstitial().loadInterstitial(activity, host, new HashMap<>(),
                app("TELLALIN_GDPR_APPLICABLE", "TRUE "));
        TellalinAds.ConsentInfo given = AdManager.getInstance().getDataAccessConsent();
        assertNotSame(before, given);
        assertTrue(given.isGDPRApplicable());
        assertTrue(given.isGDPRConsentAvailable());

        MoPub.setPersonalInformationManager(new PersonalInfoManager(true, ConsentStatus.EXPLICIT_NO));
        new TellalinMoPubCustomInterstitial().loadInterstitial(activity, host, new HashMap<>(),
                app("TELLALIN_GDPR_APPLICABLE", "no"));
        assertSame(given, AdManager.getInstance().getDataAccessConsent());
    }

    @Test
    public void bannerCreativeClickExpandAndCloseReachTheHost() throws Exception {
        TellalinMoPubCustomBanner banner = new TellalinMoPubCustomBanner();
        banner.loadBanner(activity, host, new HashMap<>(), app("SCREEN", "B"));
        // The test waits until the creative view has been added. setContentView then attaches the
        // banner to the activity's window.
        await(() -> banner.tellalinBannerView.getChildCount() > 0);
        activity.setContentView(banner.tellalinBannerView);
        WebView page = ((TellalinMRAIDViewLayout) banner.tellalinBannerView.getChildAt(0)).getWebView();
        // Finishing the creative page gives BannerLoaded, and overriding a navigation to the
        // landing URL gives BannerClicked.
        shadowOf(page).getWebViewClient().onPageFinished(page, server.baseUrl() + "creative?screen=B");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.baseUrl() + "landing");
        Object creative = shadowOf(page).getJavascriptInterface(TellalinMRAIDViewLayout.JS_NAME);
        // The bridge methods expand and close are called by reflection with setAccessible. They
        // produce BannerExpanded and BannerCollapsed after the looper idle below.
        for (String call : new String[]{"expand", "close"}) {
            Method m = creative.getClass().getDeclaredMethod(call);
            m.setAccessible(true);
            m.invoke(creative);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("BannerLoaded", "BannerClicked", "BannerExpanded", "BannerCollapsed"), host.calls);
    }

    @Test
    public void destroyingOneNativeAdKeepsTheOthersTracked() {
        TellalinMoPubVideoNativeAd a = new TellalinMoPubVideoNativeAd();
        TellalinMoPubVideoNativeAd b = new TellalinMoPubVideoNativeAd();
        TellalinMoPubVideoNativeAd.adMap.put("A", a);
        TellalinMoPubVideoNativeAd.adMap.put("B", b);
        // Destroying one ad removes only its own entry, and B is still tracked. destroyAd later
        // clears every entry.
        a.destroy();
        assertEquals(1, TellalinMoPubVideoNativeAd.adMap.size());
        assertSame(b, TellalinMoPubVideoNativeAd.adMap.get("B"));
        TellalinMoPubVideoNativeAd.adMap.put("A", a);
        TellalinMoPubCustomEventNative.destroyAd();
        assertTrue(TellalinMoPubVideoNativeAd.adMap.isEmpty());
    }

    @Test
    public void nativeAdArrivingWhileAnotherIsTrackedReportsAFailure() throws Exception {
        new TellalinMoPubCustomEventNative().loadNativeAd(activity, host, new HashMap<>(), app("SCREEN", "N"));
        // This entry is added before the asynchronous load returns. The arriving ad then finds
        // another ad tracked and fails with NETWORK_INVALID_STATE.
        TellalinMoPubVideoNativeAd.adMap.put("other", new TellalinMoPubVideoNativeAd());
        await(() -> !host.calls.isEmpty());
        assertEquals(Arrays.asList("NativeFailed NETWORK_INVALID_STATE"), host.calls);
    }

    @Test
    public void rewardedVideoReportsAFailedDisplayAsAPlaybackError() {
        TellalinMoPubCustomRewardedVideo video = new TellalinMoPubCustomRewardedVideo();
        // No checkAndInitializeSdk call was made, so the listener is created with the inner-class
        // syntax. A failed display is reported as VIDEO_PLAYBACK_ERROR.
        video.tellalinListener = video.new TellalinListener();
        video.tellalinListener.adDisplayedResult("S", false, "no activity");
        assertEquals(Arrays.asList("PlaybackError TellalinMoPubCustomRewardedVideo 12345 VIDEO_PLAYBACK_ERROR"), rv);
    }

    @Test
    public void staticNativeAdCanBePreparedAgainAfterClear() throws Exception {
        new TellalinMoPubCustomEventNative().loadNativeAd(activity, host, new HashMap<>(), app("SCREEN", "N"));
        await(() -> !host.calls.isEmpty());
        // The static wrapper is built from the served video ad's tellalinNativeAd. After prepare,
        // clear and prepare, the container has exactly one child, so preparing again does not
        // stack views.
        TellalinMoPubNativeAd ad = new TellalinMoPubNativeAd(activity,
                ((TellalinMoPubVideoNativeAd) host.ads.get(0)).tellalinNativeAd);
        RelativeLayout container = new RelativeLayout(activity);
        ad.prepare(container);
        ad.clear(container);
        ad.prepare(container);
        assertEquals(1, container.getChildCount());
    }
}
