/*
 * Tests TellalinAdsAdapter.process, which takes a function name, an argument string (JSON or a
 * plain screen id) and the activity, together with the Parsers helpers. Results are checked
 * through UnityPlayer's recorded messages (a method name plus JSON such as IS_SUCCESS and
 * SCREEN_ID), the banner views in the content frame and AdManager state. setUp resets the SDK,
 * clears the static bannerContainer and the Unity message log, and builds a fresh activity.
 */
package com.tellalin.plugin.common;

import static com.tellalin.TellalinTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tellalin.TellalinAds;
import com.tellalin.TellalinTestSupport;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.banners.BannerUnit;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.models.TellalinUserDetails;
import com.tellalin.stub.TellalinAdServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TellalinAdsAdapterTest {
    private TellalinAdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TellalinTestSupport.setUp();
        TellalinBannerAdapter.bannerContainer = null;
        UnityPlayer.clearMessages();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        TellalinTestSupport.tearDown(server);
    }

    /**
     * Only direct children of android.R.id.content that are TellalinBannerView are counted.
     */
    private List<TellalinBannerView> banners() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<TellalinBannerView> list = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof TellalinBannerView) list.add((TellalinBannerView) v);
        }
        return list;
    }

    @Test
    public void unknownFunctionDoesNothing() {
        TellalinAdsAdapter.process("noSuchFunction", "{\"screenId\":\"B\"}", activity);
        assertTrue(UnityPlayer.messages().isEmpty());
        assertTrue(banners().isEmpty());
    }

    @Test
    public void configWithoutKeySetsEmptyKey() {
        // With no securityKey in the JSON, the key becomes the empty string.
        TellalinAdsAdapter.process("setTellalinConfig", "{\"appId\":\"A\"}", activity);
        assertEquals("A", AdManager.getInstance().getApplicationId());
        assertEquals("", AdManager.getInstance().getSecurityKey());
    }

    @Test
    public void cacheAdOfflineSendsOneFailedCachingResult() throws Exception {
        TellalinAdsAdapter.process("setTellalinConfig", "{\"appId\":\"A\",\"securityKey\":\"K\"}", activity);
        // With no active network, cacheAd reports one AdCachingResult whose IS_SUCCESS is the
        // string "false". No AdNetworksV2 request reaches the server.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TellalinAdsAdapter.process("cacheAd", "S1", activity);
        await(() -> true);
        List<UnityPlayer.Message> m = UnityPlayer.messages();
        assertEquals(m.toString(), 1, m.size());
        assertEquals("AdCachingResult", m.get(0).method);
        JSONObject json = new JSONObject(m.get(0).message);
        assertEquals("false", json.get("IS_SUCCESS"));
        assertEquals("S1", json.get("SCREEN_ID"));
        assertTrue(server.requests("AdNetworksV2").isEmpty());
    }

    @Test
    public void loadBannerPlacesOneBannerAndReplacesThePreviousOne() throws Exception {
        TellalinAdsAdapter.process("setTellalinConfig", "{\"appId\":\"A\",\"securityKey\":\"K\"}", activity);
        // Position "8" gives BOTTOM|CENTER gravity and a 320x50 size in dp scaled by density, so
        // at density 1.5 the view is 480x75 pixels.
        TellalinAdsAdapter.process("Banner_loadBanner", "{\"screenId\":\"B\",\"bannerPosition\":\"8\"}", activity);
        TellalinBannerView first = TellalinBannerAdapter.bannerContainer;
        assertEquals(1, banners().size());
        assertSame(first, banners().get(0));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) first.getLayoutParams();
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (320 * density), lp.width);
        assertEquals((int) (50 * density), lp.height);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, lp.gravity);
        Map<String, BannerUnit> units = bannerUnits();
        // The banner unit is registered asynchronously, so the test waits for key "B".
        await(() -> units.containsKey("B"));
        assertTrue(units.get("B").getContainerList().contains(first));

        // Loading the same screen again, with an empty position, keeps the same view and a count
        // of one.
        TellalinAdsAdapter.process("Banner_loadBanner", "{\"screenId\":\"B\",\"bannerPosition\":\"\"}", activity);
        assertSame(first, TellalinBannerAdapter.bannerContainer);
        assertEquals(1, banners().size());

        // A different screen replaces the view. The new one is placed, and the old one leaves unit
        // "B", which is then removed.
        TellalinAdsAdapter.process("Banner_loadBanner", "{\"screenId\":\"C\",\"bannerPosition\":\"1\"}", activity);
        TellalinBannerView second = TellalinBannerAdapter.bannerContainer;
        assertTrue(second != first && banners().contains(second));
        // destroyBanner dropped the previous view from its unit (and the emptied unit with it)
        assertFalse(units.containsKey("B"));
        await(() -> units.containsKey("C"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, BannerUnit> bannerUnits() throws Exception {
        Field h = AdManager.class.getDeclaredField("bannerAdsHelper");
        h.setAccessible(true);
        Object helper = h.get(AdManager.getInstance());
        Field u = helper.getClass().getDeclaredField("bannerUnits");
        u.setAccessible(true);
        return (Map<String, BannerUnit>) u.get(helper);
    }

    @Test
    public void bannerWithRectUsesPixelsAndFailedLoadIsReported() throws Exception {
        // The rect values are taken as raw pixels: 200x60 at x=10, y=20, with no density scaling.
        TellalinAdsAdapter.process("Banner_loadBannerWithRect",
                "{\"screenId\":\"R\",\"width\":\"200\",\"height\":\"60\",\"x\":\"10\",\"y\":\"20\"}", activity);
        TellalinBannerView v = TellalinBannerAdapter.bannerContainer;
        assertEquals(200, v.getLayoutParams().width);
        assertEquals(60, v.getLayoutParams().height);
        assertEquals(10f, v.getX(), 0f);
        assertEquals(20f, v.getY(), 0f);
        // no config: the load fails and the game hears BannerLoadFailed for the screen
        List<UnityPlayer.Message> m = UnityPlayer.messages();
        assertEquals(m.toString(), 1, m.size());
        assertEquals("BannerLoadFailed", m.get(0).method);
        JSONObject json = new JSONObject(m.get(0).message);
        assertEquals("R", json.get("SCREEN_ID"));
        assertTrue(json.getString("ERROR_MESSAGE").startsWith("Banner Load Failed"));
    }

    @Test
    public void shouldDebugTurnsLoggingOn() {
        // The upper-case "TRUE" is accepted as true.
        TellalinAdsAdapter.process("Debugging_shouldDebug", "TRUE", activity);
        assertTrue(Logger.getShouldLog());
    }

    @Test
    public void parsersReadValuesAndStringsAndGiveNullForBadJson() throws Exception {
        // Values may come as JSON numbers and booleans or as strings, so "7" becomes 7 and "true"
        // becomes true. A missing backButtonDisabled reads as false.
        TellalinAdViewConfig c = Parsers.getAdViewConfigFromJSONString("{\"defaultSkipTime\":\"7\",\"audioEnabled\":false,\"backButtonDisabled\":\"true\"}");
        assertEquals(7, c.getDefaultSkipTime());
        assertFalse(c.isAudioEnabled());
        assertTrue(c.isBackButtonDisabled());
        c = Parsers.getAdViewConfigFromJSONString("{\"defaultSkipTime\":5,\"audioEnabled\":\"false\"}");
        assertEquals(5, c.getDefaultSkipTime());
        assertFalse(c.isAudioEnabled());
        assertFalse(c.isBackButtonDisabled());

        TellalinUserDetails u = Parsers.getUserDetailsFromJSONString("{\"name\":\"N\",\"age\":30,\"sex\":\"F\",\"emailAddress\":\"e@x\"}");
        assertEquals("N 30 F e@x", u.getName() + " " + u.getAge() + " " + u.getSex() + " " + u.getEmailAddress());

        // The expected string keeps the input key order b, a, c, with the values 2, true and x.
        assertEquals("{b=2, a=true, c=x}", Parsers.getExtraParamsFromJSONString("{\"b\":2,\"a\":true,\"c\":\"x\"}").toString());

        // The string "true" with a boolean false is restricted. With "TRUE" consent, it is not
        // restricted.
        TellalinAds.ConsentInfo info = Parsers.getConsentInfoFromJSONString("{\"isGDPRApplicable\":\"true\",\"isGDPRConsentAvailable\":false}");
        assertTrue(info.isGDPRApplicable());
        assertTrue(info.isGDPRRestricted());
        info = Parsers.getConsentInfoFromJSONString("{\"isGDPRApplicable\":true,\"isGDPRConsentAvailable\":\"TRUE\"}");
        assertFalse(info.isGDPRRestricted());

        // Malformed text, a top-level array and null all give null from each of the four parsers.
        for (String bad : new String[]{"{bad", "[]", null}) {
            assertNull(Parsers.getAdViewConfigFromJSONString(bad));
            assertNull(Parsers.getUserDetailsFromJSONString(bad));
            assertNull(Parsers.getExtraParamsFromJSONString(bad));
            assertNull(Parsers.getConsentInfoFromJSONString(bad));
        }
        // the setters ignore null: the values set before stay
        TellalinAdsAdapter.process("setDataAccessConsent", "{\"isGDPRApplicable\":true}", activity);
        TellalinAdsAdapter.process("setDataAccessConsent", "{bad", activity);
        TellalinAdsAdapter.process("setUserDetails", "{\"name\":\"N\"}", activity);
        TellalinAdsAdapter.process("setUserDetails", "{bad", activity);
        assertTrue(AdManager.getInstance().getDataAccessConsent().isGDPRRestricted());
        assertEquals("N", AdManager.getInstance().getUserDetails().getName());
    }

    @Test
    public void clickThroughOfTheShownAdSendsAdClicked() throws Exception {
        // Every media source reports a 10000 ms duration with no preparation delay, so the video
        // ad can play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        TellalinAdsAdapter.process("setTellalinConfig", "{\"appId\":\"A\",\"securityKey\":\"K\"}", activity);
        TellalinAdsAdapter.process("cacheAd", "S", activity);
        await(() -> !UnityPlayer.messages().isEmpty());
        TellalinAdsAdapter.process("showAd", "S", activity);
        // Robolectric only records the started intent. The ad activity is therefore built by hand
        // from that intent.
        await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        TellalinAdActivity ad = Robolectric.buildActivity(TellalinAdActivity.class, shadowOf(activity.getApplication()).getNextStartedActivity()).setup().get();
        // The click-through button is found by its tag. The expected message is AdClicked with
        // {"SCREEN_ID":"S"}.
        ad.findViewById(android.R.id.content).findViewWithTag("tellalin_tag_clickthrough_button").performClick();
        assertTrue(UnityPlayer.messages().toString(), UnityPlayer.messages().toString().contains("AdClicked({\"SCREEN_ID\":\"S\"})"));
    }
}
