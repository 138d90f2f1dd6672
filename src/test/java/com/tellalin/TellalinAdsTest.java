/*
 * Tests the static TellalinAds entry points: caching and showing with a delegate, native ad
 * requests, per-screen routing of callbacks and the GDPR restriction rule. setUp resets the SDK
 * and starts the local ad server. Tests that skip setTellalinConfig check the failure paths, while
 * configured tests load from the server, where "A" and "N" fill and "nofill…" screens do not.
 * Recorder turns each delegate callback into one string.
 */
package com.tellalin;

import static com.tellalin.TellalinTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.stub.TellalinAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TellalinAdsTest {
    private TellalinAdServer server;

    /** Records the old-style callbacks as "name screen values". */
    static class Recorder implements TellalinAds.TellalinAdDelegate {
        final List<String> calls = new ArrayList<>();

        public void adCachingResult(String s, boolean ok, double reward, String error) {
            calls.add("caching " + s + " " + ok + " " + reward + " " + error);
        }

        public void adDisplayedResult(String s, boolean ok, String error) {
            calls.add("displayed " + s + " " + ok + " " + error);
        }

        public void adClosed(String s, boolean completed) {
            calls.add("closed " + s + " " + completed);
        }

        public void adClicked(String s) {
            calls.add("clicked " + s);
        }

        public void adGratified(String s, double reward) {
            calls.add("gratified " + s + " " + reward);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TellalinTestSupport.setUp();
    }

    @After
    public void tearDown() {
        TellalinTestSupport.tearDown(server);
    }

    @Test
    public void cacheAdWithoutConfigReportsInvalidContextOnce() throws Exception {
        Recorder r = new Recorder();
        TellalinAds.cacheAd("S", r);
        // With a condition that is already true, await just idles the main looper once. That
        // delivers any posted report, so a size of 1 also shows that no second report was queued.
        await(() -> true);
        assertEquals(1, r.calls.size());
        assertTrue(r.calls.get(0), r.calls.get(0).startsWith("caching S false 0.0 "));
        assertTrue(r.calls.get(0).contains("ERROR_INVALID_CONTEXT"));
    }

    @Test
    public void showAdWithoutViewIsFullScreenAndWithViewIsBanner() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder r = new Recorder();
        // A null view takes the full-screen path and a banner view takes the banner path. Both
        // failures arrive without any await.
        TellalinAds.showAd("S", r, null);
        TellalinAds.showAd("S", r, new TellalinBannerView(activity));
        assertEquals(2, r.calls.size());
        assertTrue(r.calls.get(0), r.calls.get(0).startsWith("displayed S false failed to show rewarded-ad"));
        assertTrue(r.calls.get(1), r.calls.get(1).startsWith("displayed S false Banner Load Failed"));
    }

    @Test
    public void cachingResultsGoToTheDelegateOfTheirScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TellalinAds.setTellalinConfig("app1", "key1", activity);
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        TellalinAds.cacheAd("A", a);
        TellalinAds.cacheAd("nofillB", b);
        // After both results arrive, one more idle catches any late extra callback. Screen A gets
        // exactly one success with reward 2.5 and an empty error.
        await(() -> a.calls.size() + b.calls.size() == 2);
        await(() -> true);
        assertEquals(List.of("caching A true 2.5 "), a.calls);
        assertEquals(1, b.calls.size());
        assertTrue(b.calls.get(0), b.calls.get(0).startsWith("caching nofillB false 0.0 "));
        assertTrue(TellalinAds.isAdCached("A"));
        assertFalse(TellalinAds.isAdCached("nofillB"));
    }

    @Test
    public void nativeAdIsWrappedFromTheServingNetworkOrFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TellalinAds.setTellalinConfig("app1", "key1", activity);
        List<Object> got = new ArrayList<>();
        TellalinAds.NativeAdsDelegate d = new TellalinAds.NativeAdsDelegate() {
            public void adReady(String s, com.tellalin.sdk.pokktnativead.TellalinNativeAd ad) {
                got.add(ad);
            }

            public void adFailed(String s, String error) {
                got.add("failed " + s);
            }

            public void adClosed(String s, boolean completed) {
                got.add("closed " + s);
            }
        };
        // The requests are made one after another, so got[0] belongs to "N" and got[1] to
        // "nofillN".
        TellalinAds.requestNativeAd("N", d);
        await(() -> got.size() == 1);
        TellalinAds.requestNativeAd("nofillN", d);
        await(() -> got.size() == 2);
        com.tellalin.sdk.pokktnativead.TellalinNativeAd ad = (com.tellalin.sdk.pokktnativead.TellalinNativeAd) got.get(0);
        assertEquals("offer-N", ad.getAdCampaign().getOfferId());
        assertEquals("N", ad.getAdConfig().screenName);
        assertEquals("TellalinVideo", ad.getAdNetworkInfo().getName());
        assertEquals("failed nofillN", got.get(1));
    }

    @Test
    public void aCloseGoesOnlyToTheLastDelegateOfItsScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TellalinAds.setTellalinConfig("app1", "key1", activity);
        List<String> got = new ArrayList<>();
        // The proxy delegate records adReady as its first entry. Then cacheAd registers Recorder r
        // on the same screen "N", after the native delegate.
        TellalinAds.requestNativeAd("N", TellalinTestSupport.recorder(TellalinAds.NativeAdsDelegate.class, got));
        await(() -> got.size() == 1);
        Recorder r = new Recorder();
        TellalinAds.cacheAd("N", r);
        await(() -> r.calls.size() == 1);
        // The close reaches only r, as "closed N false", and the native delegate's list stays at
        // one entry.
        AdManager.getInstance().adClosed(AdConfig.createWith("N", true, AdFormat.VIDEO), null);
        assertEquals(1, got.size());
        assertEquals("closed N false", r.calls.get(1));
    }

    @Test
    public void consentIsRestrictedOnlyWhenApplicableWithoutConsent() {
        // Each row is {applicable, consent available, expected restricted}. Only applicable
        // without consent, {true, false}, is restricted.
        boolean[][] table = {{false, false, false}, {false, true, false}, {true, false, true}, {true, true, false}};
        for (boolean[] row : table) {
            TellalinAds.ConsentInfo c = new TellalinAds.ConsentInfo();
            c.setGDPRApplicable(row[0]);
            c.setGDPRConsentAvailable(row[1]);
            assertEquals(row[2], c.isGDPRRestricted());
        }
    }
}
