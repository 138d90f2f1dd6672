/*
 * Tests the AdMob mediation adapters for banner, interstitial, native and rewarded ads, plus the
 * legacy rewarded adapter, against the stub ad server. The host's listener interfaces are replaced
 * by dynamic proxies that record each call as its method name followed by selected arguments, so
 * assertions compare exact call sequences. Static AdMobWrapper fields persist between tests, so
 * they are reset before each one. Several tests clear isSDKInitializing to skip the start-up gate,
 * which otherwise turns every result into a failure. The consent status starts as UNKNOWN in each
 * test.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import static com.tellalin.TellalinTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.tellalin.TellalinAds;
import com.tellalin.TellalinTestSupport;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.models.adcampaign.CreativeAdCampaign;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;
import com.tellalin.stub.TellalinAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdServiceAdaptersTest {
    /**
     * Server parameter JSON as the adapters read it; %s is replaced with the screen name, and
     * params() fills it in.
     */
    private static final String PARAMS = "{\"APPID\":\"app1\",\"SECKEY\":\"key1\",\"SCREEN\":\"%s\",\"TPID\":\"12345\",\"DBG\":true,\"GDPR\":false,\"RWD\":\"coins\",\"SKIP\":10}";
    private TellalinAdServer server;
    private Activity activity;
    /** Calls the adapters made on the host's listeners, as "method arg ...". */
    private final List<String> calls = new ArrayList<>();

    /** A listener of the host that records its calls; onSuccess answers with the given callback. */
    @SuppressWarnings("unchecked")
    private <T> T host(Class<T> type, Object answer) {
        // The proxy handles every method of the interface. For each call it writes the method
        // name, then any string or number argument, the amount of a reward item of either package,
        // and " a" for a rewarded video adapter; other arguments are left out. For example,
        // onFailure("") is recorded as "onFailure " with a trailing space. It returns the given
        // answer, or null when none is given.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            StringBuilder sb = new StringBuilder(m.getName());
            for (Object a : args == null ? new Object[0] : args) {
                if (a instanceof MediationRewardedVideoAdAdapter) sb.append(" a");
                else if (a instanceof com.google.android.gms.ads.reward.RewardItem)
                    sb.append(' ').append(((com.google.android.gms.ads.reward.RewardItem) a).getAmount());
                else if (a instanceof com.google.android.gms.ads.rewarded.RewardItem)
                    sb.append(' ').append(((com.google.android.gms.ads.rewarded.RewardItem) a).getAmount());
                else if (a instanceof String || a instanceof Number) sb.append(' ').append(a);
            }
            calls.add(sb.toString());
            return answer;
        });
    }

    private <T> T host(Class<T> type) {
        return host(type, null);
    }

    private static String params(String screen) {
        return String.format(PARAMS, screen);
    }

    @Before
    public void setUp() throws Exception {
        server = TellalinTestSupport.setUp();
        // These statics outlive a single test; isSDKInitializing starts true so the initialization
        // gate applies unless a test clears it.
        AdMobWrapper.appId = "";
        AdMobWrapper.secKey = "";
        AdMobWrapper.isGDPRApplicable = false;
        AdMobWrapper.isSDKInitializing = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting from UNKNOWN lets the GDPR test check that an unknown status changes nothing.
        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    @After
    public void tearDown() {
        TellalinTestSupport.tearDown(server);
    }

    @Test
    public void initGateFailsResultsUntilTheSdkHasNetworks() throws Exception {
        TellalinCustomEventInterstitial interstitial = new TellalinCustomEventInterstitial();
        interstitial.interstitialListener = host(CustomEventInterstitialListener.class);
        TellalinRewardedVideoAdapter rv = new TellalinRewardedVideoAdapter();
        rv.videoAdListener = host(MediationAdLoadCallback.class);
        // Both results report success, yet while the SDK is initializing both reach the host as
        // failures, and the flag stays set.
        interstitial.adCachingResult("S", true, 2, "");
        rv.adCachingResult("S", true, 2, "");
        await(() -> true);
        assertEquals(Arrays.asList("onFailure ", "onAdFailedToLoad 3"), calls);
        assertTrue(AdMobWrapper.isSDKInitializing);
    }

    @Test
    public void interstitialEndToEndLoadsOnceTheSdkIsUp() throws Exception {
        TellalinCustomEventInterstitial interstitial = new TellalinCustomEventInterstitial();
        CustomEventInterstitialListener listener = host(CustomEventInterstitialListener.class);
        // The first real request runs while the SDK is still initializing, so it fails; by then
        // the SDK has its networks and the flag is cleared.
        interstitial.requestInterstitialAd(activity, listener, params("lobby"), new MediationAdRequest() {
        }, null);
        await(() -> !calls.isEmpty());
        // the first result comes while the SDK was initializing; it now has its networks
        assertEquals("onAdFailedToLoad 3", calls.get(0));
        assertFalse(AdMobWrapper.isSDKInitializing);
        interstitial.requestInterstitialAd(activity, listener, params("lobby"), new MediationAdRequest() {
        }, null);
        await(() -> calls.size() == 2);
        assertEquals("onAdLoaded", calls.get(1));
        // The app id from the parameter JSON is the one sent to the server.
        assertEquals("app1", server.requests("ad").get(0).query.get("appId"));
    }

    @Test
    public void bannerChecksParametersSizesItsViewAndReportsOnce() throws Exception {
        TellalinCustomEventBanner banner = new TellalinCustomEventBanner();
        CustomEventBannerListener listener = host(CustomEventBannerListener.class);
        // Parameters without a screen fail at once with code 1, before any view is made.
        banner.requestBannerAd(activity, listener, "{\"APPID\":\"app1\",\"SECKEY\":\"key1\"}", new AdSize(320, 50), null, null);
        assertEquals(Arrays.asList("onAdFailedToLoad 1"), calls);

        banner.requestBannerAd(activity, listener, params("B"), new AdSize(320, 50), null, null);
        ViewGroup.LayoutParams lp = banner.tellalinBannerView.getLayoutParams();
        assertEquals(320, lp.width);
        assertEquals(50, lp.height);
        // FULL_WIDTH maps to MATCH_PARENT width, and AUTO_HEIGHT still gives a 50 px height.
        banner.requestBannerAd(activity, listener, params("B"), new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT), null, null);
        lp = banner.tellalinBannerView.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
        assertEquals(50, lp.height);

        AdMobWrapper.isSDKInitializing = false;
        calls.clear();
        // Two display successes in a row give one onAdLoaded, because the adapter reports only
        // once.
        banner.adDisplayedResult("B", true, "");
        banner.adDisplayedResult("B", true, "");
        await(() -> true);
        assertEquals(Arrays.asList("onAdLoaded"), calls);
        // A display failure is reported with code 3 and releases the banner view.
        banner.adDisplayedResult("B", false, "error");
        await(() -> true);
        assertEquals(Arrays.asList("onAdLoaded", "onAdFailedToLoad 3"), calls);
        assertNull(banner.tellalinBannerView);
    }

    @Test
    public void interstitialOpensOnlyWhenDisplayed() throws Exception {
        TellalinCustomEventInterstitial interstitial = new TellalinCustomEventInterstitial();
        interstitial.interstitialListener = host(CustomEventInterstitialListener.class);
        // A successful display opens the interstitial and a failed one closes it; nothing else is
        // reported.
        interstitial.adDisplayedResult("S", true, "");
        interstitial.adDisplayedResult("S", false, "");
        await(() -> true);
        assertEquals(Arrays.asList("onAdOpened", "onAdClosed"), calls);
    }

    @Test
    public void nativeTriesTheScreensInOrderWithAudioOffWhenMuted() throws Exception {
        TellalinCustomNative customNative = new TellalinCustomNative();
        // The lambda stands for a host request that asks for muted start; this must turn the SDK's
        // ad audio off.
        NativeMediationAdRequest muted = () -> true;
        // The screen list "nofill_a, nofill_b,,nofill_c" is split on commas, trimmed and stripped
        // of the empty entry, giving three screens. The server is asked for them one by one in
        // that order, and the host gets a single failure after the last one.
        customNative.requestNativeAd(activity, host(CustomEventNativeListener.class), params("nofill_a, nofill_b,,nofill_c"), muted, null);
        assertFalse(AdManager.getInstance().getAdPlayerViewConfig().isAudioEnabled());
        await(() -> !calls.isEmpty());
        assertEquals(Arrays.asList("nofill_a", "nofill_b", "nofill_c"), customNative.screenNames);
        List<String> asked = new ArrayList<>();
        for (TellalinAdServer.Request r : server.requests("ad")) asked.add(r.query.get("screen"));
        assertEquals(customNative.screenNames, asked);
        assertEquals(Arrays.asList("onAdFailedToLoad 3"), calls);
    }

    @Test
    public void nativeDestroyDestroysTheAd() throws Exception {
        TellalinCustomNative customNative = new TellalinCustomNative();
        customNative.customEventNativeListener = host(CustomEventNativeListener.class);
        customNative.context = activity;
        AdMobWrapper.isSDKInitializing = false;
        final int[] destroyed = {0};
        // Counts destroy calls while keeping the real teardown.
        TellalinNativeAd ad = new TellalinNativeAd() {
            @Override
            public void destroy() {
                destroyed[0]++;
                super.destroy();
            }
        };
        // A creative campaign gives an ad without video content, which the mapper's
        // hasVideoContent check must show.
        ad.adCampaign = new CreativeAdCampaign(AdFormat.INTERSTITIAL.getValue(), server.baseUrl() + "creative?screen=N", 30000);
        customNative.adReady("N", ad);
        assertEquals(Arrays.asList("onAdLoaded"), calls);
        assertSame(ad, customNative.tellalinCustomNativeMapper.tellalinNativeAd);
        assertFalse(customNative.tellalinCustomNativeMapper.hasVideoContent());
        // Destroying the adapter destroys the ad exactly once and drops the mapper.
        customNative.onDestroy();
        assertEquals(1, destroyed[0]);
        assertNull(customNative.tellalinCustomNativeMapper);
    }

    @Test
    public void rewardedAdapterInitializesAndReportsRewardAndClose() throws Exception {
        TellalinRewardedVideoAdapter rv = new TellalinRewardedVideoAdapter();
        rv.initialize(activity, host(InitializationCompleteCallback.class), Collections.emptyList());
        assertEquals(Arrays.asList("onInitializationSucceeded"), calls);

        AdMobWrapper.isSDKInitializing = false;
        rv.rewardCurrency = "coins";
        // The load callback's onSuccess returns a second recording proxy, so the later reward,
        // completion and close calls are recorded too.
        rv.videoAdListener = host(MediationAdLoadCallback.class, host(MediationRewardedAdCallback.class));
        rv.adCachingResult("S", true, 0, "");
        rv.adGratified("S", 0);
        rv.adClosed("S", true);
        await(() -> true);
        assertEquals(Arrays.asList("onInitializationSucceeded", "onSuccess", "onUserEarnedReward 0", "onVideoComplete", "onAdClosed"), calls);

        // Both version queries must match the SDK version string when written as
        // major.minor.micro.
        for (VersionInfo v : new VersionInfo[]{rv.getVersionInfo(), rv.getSDKVersionInfo()})
            assertEquals(TellalinAds.getSDKVersion(), v.getMajorVersion() + "." + v.getMinorVersion() + "." + v.getMicroVersion());
    }

    @Test
    public void rewardedAdapterLoadsThroughTheServer() throws Exception {
        AdMobWrapper.isSDKInitializing = false;
        TellalinRewardedVideoAdapter rv = new TellalinRewardedVideoAdapter();
        Bundle serverParams = new Bundle();
        serverParams.putString("parameter", params("lobby"));
        rv.loadRewardedAd(new MediationRewardedAdConfiguration(activity, serverParams), host(MediationAdLoadCallback.class));
        await(() -> !calls.isEmpty());
        assertEquals(Arrays.asList("onSuccess"), calls);
    }

    @Test
    public void legacyRewardedFailsWithoutBundleAndRewardsOnlyAboveZero() throws Exception {
        TellalinCustomRewardedVideoLegacy legacy = new TellalinCustomRewardedVideoLegacy();
        MediationRewardedVideoAdListener listener = host(MediationRewardedVideoAdListener.class);
        // A null server bundle makes initialization fail with code 1.
        legacy.initialize(activity, null, "", listener, null, null);
        legacy.videoAdListener = listener;
        legacy.adCachingResult("S", false, 0, "no fill");
        // A reward of 0 gives no onRewarded call; 2.9 is reported with an amount of 2.
        legacy.adGratified("S", 0);
        legacy.adGratified("S", 2.9);
        await(() -> true);
        assertEquals(Arrays.asList("onInitializationFailed a 1", "onAdFailedToLoad a 3", "onRewarded a 2"), calls);
    }

    @Test
    public void legacyRewardedReportsASuccessfulInitialization() throws Exception {
        Bundle serverParams = new Bundle();
        serverParams.putString("parameter", params("S"));
        new TellalinCustomRewardedVideoLegacy().initialize(activity, null, "", host(MediationRewardedVideoAdListener.class), serverParams, null);
        assertEquals(Arrays.asList("onInitializationSucceeded a"), calls);
    }

    @Test
    public void gdprConsentIsSentOnlyForAKnownStatus() {
        AdMobWrapper.isGDPRApplicable = true;
        TellalinAds.ConsentInfo before = AdManager.getInstance().getDataAccessConsent();
        // With the status still UNKNOWN, the stored consent object is left as it was.
        AdMobWrapper.setGDPR(activity);
        assertSame(before, AdManager.getInstance().getDataAccessConsent());
        // A known status such as PERSONALIZED is passed on as applicable and available.
        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.PERSONALIZED);
        AdMobWrapper.setGDPR(activity);
        TellalinAds.ConsentInfo sent = AdManager.getInstance().getDataAccessConsent();
        assertTrue(sent.isGDPRApplicable() && sent.isGDPRConsentAvailable());
    }

    @Test
    public void rewardedAdapterAnswersABadParameterWithFailure() throws Exception {
        Bundle serverParams = new Bundle();
        // A parameter without a secret key is answered with "Invalid request".
        serverParams.putString("parameter", "{\"APPID\":\"app1\",\"SCREEN\":\"S\"}");
        new TellalinRewardedVideoAdapter().loadRewardedAd(new MediationRewardedAdConfiguration(activity, serverParams), host(MediationAdLoadCallback.class));
        // Once the SDK has its networks the parameter is parsed without a check.
        Field networks = AdManager.class.getDeclaredField("adNetworks");
        networks.setAccessible(true);
        // Injects one proxy network into the private list so that the SDK counts as having
        // networks.
        networks.set(AdManager.getInstance(), new ArrayList<>(Arrays.asList(host(AdNetwork.class))));
        // Malformed JSON is now answered with "Failed to load Video".
        serverParams.putString("parameter", "{not json");
        new TellalinRewardedVideoAdapter().loadRewardedAd(new MediationRewardedAdConfiguration(activity, serverParams), host(MediationAdLoadCallback.class));
        assertEquals(Arrays.asList("onFailure Invalid request", "onFailure Failed to load Video"), calls);
    }
}
