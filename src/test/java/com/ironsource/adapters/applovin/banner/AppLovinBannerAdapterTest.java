/*
 * Tests the AppLovin banner adapter under Robolectric, with AdEvents as its listener. load issues
 * a request, idles the main looper and, when asked, has the ad service answer with an ad, then
 * drains the recorded lines. Network initialisation done by init in one test is still in effect in
 * the next, hence the name order, so the first test sees an uninitialised network.
 */
package com.ironsource.adapters.applovin.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.ironsource.adapters.AdEvents;
import com.ironsource.adapters.applovin.AppLovinAdapter;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** Runs in name order: the first test needs the network adapter not yet initialised. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppLovinBannerAdapterTest {
    /**
     * Ad data whose only config entry is zoneId "z1".
     */
    private static final AdData ZONE = data("z1");

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AppLovinBannerAdapter adapter = new AppLovinBannerAdapter(new NetworkSettings("AppLovin"));
    private final AdEvents events = new AdEvents();

    private static AdData data(String zoneId) {
        return new AdData(null, Collections.singletonMap("zoneId", zoneId), null);
    }

    private List<String> load(String description, int height, boolean answer) {
        adapter.loadAd(ZONE, activity, new ISBannerSize(description, height), events);
        shadowOf(Looper.getMainLooper()).idle();
        if (answer) {
            // answerWithAd returning true means a request was pending; a load that fails early
            // never gets here.
            assertTrue(AppLovinSdk.getInstance(activity).getAdService().answerWithAd());
        }
        return events.take();
    }

    private void init() {
        new AppLovinAdapter().init(ZONE, activity, null);
    }

    @Test
    public void a_missingZoneThenMissingSdkFailBeforeAnyView() {
        // An empty zone fails with 1002 before the SDK check; a valid zone then fails with 1000
        // because init has not yet run.
        adapter.loadAd(data(""), activity, new ISBannerSize("BANNER", 50), events);
        adapter.loadAd(ZONE, activity, new ISBannerSize("BANNER", 50), events);
        assertEquals(List.of("loadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 Missing params - zoneId",
                "loadFailed ADAPTER_ERROR_TYPE_INTERNAL 1000 AppLovin SDK instance is null"), events.take());
    }

    @Test
    public void b_eachSizeGetsItsAdSizeAndLayoutParams() {
        init();
        String unsupported = "loadFailed ADAPTER_ERROR_TYPE_INTERNAL 1000 Unsupported banner size";
        // Per case: size name, custom height, expected AppLovin size (null when unsupported) and
        // the line expected. CUSTOM is accepted at heights 40 and 60 and rejected at 39 and 61, so
        // 40 to 60 is the range tested.
        Object[][] cases = {
                {"BANNER", 0, AppLovinAdSize.BANNER, "loaded 320x50"},
                {"LARGE", 0, AppLovinAdSize.BANNER, "loaded 320x50"},
                {"RECTANGLE", 0, AppLovinAdSize.MREC, "loaded 300x250"},
                {"SMART", 0, AppLovinAdSize.BANNER, "loaded 320x50"},
                {"CUSTOM", 40, AppLovinAdSize.BANNER, "loaded 320x50"},
                {"CUSTOM", 60, AppLovinAdSize.BANNER, "loaded 320x50"},
                {"CUSTOM", 39, null, unsupported},
                {"CUSTOM", 61, null, unsupported},
                {"FLUID", 50, null, unsupported},
        };
        for (Object[] c : cases) {
            // Only supported sizes make a request, so only they are answered and their view
            // checked.
            boolean fills = c[2] != null;
            assertEquals(c[0] + " " + c[1], List.of(c[3]), load((String) c[0], (Integer) c[1], fills));
            if (fills) {
                AppLovinAdView view = (AppLovinAdView) events.bannerView;
                assertSame(c[2], view.getSize());
                assertEquals("z1", view.getAd().getZoneId());
            }
        }
        // With the large screen qualifier, SMART switches to the leaderboard size, 728x90.
        RuntimeEnvironment.setQualifiers("+large");
        assertEquals(List.of("loaded 728x90"), load("SMART", 0, true));
        assertSame(AppLovinAdSize.LEADER, ((AppLovinAdView) events.bannerView).getSize());
    }

    @Test
    public void c_failureCodeClickAndDestroy() {
        init();
        AppLovinAdService service = AppLovinSdk.getInstance(activity).getAdService();
        load("BANNER", 0, false);
        // An error answer of 204 is passed on as a load failure with that code.
        assertTrue(service.answerWithError(204));
        assertEquals(List.of("loadFailed ADAPTER_ERROR_TYPE_INTERNAL 204 Failed to load banner, errorCode = 204"),
                events.take());

        load("BANNER", 0, true);
        AppLovinAdView view = (AppLovinAdView) events.bannerView;
        // A tap on the banner view is reported as one click.
        view.performClick();
        assertEquals(List.of("clicked"), events.take());

        adapter.destroyAd(ZONE);
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy and an idle, the view holds no ad and no children.
        assertNull(view.getAd());
        assertEquals(0, view.getChildCount());
    }
}
