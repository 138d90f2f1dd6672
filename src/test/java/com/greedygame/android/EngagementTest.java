/*
 * Tests what a game sees when it engages units of an available campaign: showUII opening one
 * screen or browser intent per partner kind, web frames and their close rules, floats added to the
 * activity's content view, and click events posted to the server. Each case calls available to
 * serve a campaign with a given partner and assets and wait for its outcome. It then takes the
 * next started activity intent from the Robolectric application shadow and, where a screen class
 * is expected, builds that activity from the intent and taps it.
 */
package com.greedygame.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;

import com.greedygame.android.agent.AdOptions;
import com.greedygame.android.commons.utilities.StringUtils;
import com.greedygame.android.core.campaign.ui.web.GGWebActivity;
import com.greedygame.android.core.campaign.uii.GGBaseActivity;
import com.greedygame.android.core.mediation.admob.GGAdMobActivity;
import com.greedygame.android.core.mediation.facebook.GGFacebookActivity;
import com.greedygame.android.core.mediation.greedygame.GGS2SActivity;
import com.greedygame.android.core.mediation.mopub.GGMoPubActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EngagementTest extends GreedyGameHost {

    /**
     * Web frame template: the first %s is the frame path, the second the closeable flag; e.g.
     * format(WEB, "a", true) gives a frame at {base}/frame/a that may be closed.
     */
    private static final String WEB = "{\"type\":\"web\",\"url\":\"{base}/frame/%s\",\"style\":{\"opacity\":0.5,\"closeable\":%s}}";

    private static String asset(String unit, String frame) {
        // Type is float when the unit id contains "float", else native; a null frame leaves the
        // frame key out, as asset("float-2", null) does.
        return "{\"type\":\"" + (unit.contains("float") ? "float" : "native") + "\",\"data\":{\"unit_id\":\"" + unit
                + "\",\"url\":\"{base}/asset/" + unit + ".png\",\"content\":\"image/png\"" + (frame == null ? "" : ",\"frame\":" + frame) + "}}";
    }

    private void available(String partner, String... assets) {
        // Clears events, serves a campaign with this partner and assets (or none), enables the
        // three mediation flags and waits for the outcome.
        events.clear();
        server.campaign("{\"partner\":" + partner + (assets.length == 0 ? "" : ",\"assets\":[" + String.join(",", assets) + "]") + "}");
        // All three units are always registered, even when the campaign has assets for fewer of
        // them.
        AdOptions options = new AdOptions(Arrays.asList("float-1", "float-2", "native-1"), "unity", "2021.3");
        options.isAdmobEnabled = options.isFacebookEnabled = options.isMopubEnabled = true;
        init(options);
        awaitEnd();
    }

    private Intent started() {
        // Returns the next launch, or null if none, and fails if a second launch is also queued.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull("one launch only", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return intent;
    }

    @Before
    public void installPlayServices() {
        // Registers a package named com.google.android.gms with the shadow package manager before
        // each test, so code that looks it up finds it.
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        services.versionCode = 20000000;
        shadowOf(activity.getPackageManager()).installPackage(services);
    }

    @Test
    public void showUiiOpensOneScreenPerPartner() throws Exception {
        // Per case: partner JSON, expected screen class (null means a browser ACTION_VIEW on the
        // landing URL), and the partner tag expected in unit_click.
        Object[][] cases = {
                {"{\"name\":\"basic\",\"fill_type\":\"basic\"}", GGWebActivity.class, "basic:basic"},
                {"{\"name\":\"greedygame\",\"fill_type\":\"s2s\",\"placement_id\":\"p1\"}", GGS2SActivity.class, "greedygame:s2s"},
                {"{\"name\":\"greedygame\",\"fill_type\":\"s2s\",\"placement_id\":\"p2\",\"landing\":\"https://shop.example/p2\"}", null, "greedygame:s2s"},
                {"{\"name\":\"admob\",\"fill_type\":\"sdk\",\"placement_id\":\"ca-app-pub-1/2\",\"title\":\"T\"}", GGAdMobActivity.class, "admob:sdk"},
                {"{\"name\":\"fan\",\"fill_type\":\"sdk\",\"placement_id\":\"1_2\"}", GGFacebookActivity.class, "fan:sdk"},
                {"{\"name\":\"mopub\",\"fill_type\":\"sdk\",\"placement_id\":\"0123456789abcdef0123456789abcdef\"}", GGMoPubActivity.class, "mopub:sdk"}};
        for (Object[] c : cases) {
            // Each case starts a fresh SDK with a float-1 asset carrying a non-closeable web
            // frame.
            available((String) c[0], asset("float-1", String.format(WEB, "float-1", false)));
            assertEquals((String) c[0], "available:camp-example-game", events.get(events.size() - 1));
            sdk.getPath("float-1");
            sdk.showUII("float-1");
            Intent intent = started();
            if (c[1] == null) {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals("https://shop.example/p2", intent.getDataString());
            } else {
                assertEquals(((Class<?>) c[1]).getName(), intent.getComponent().getClassName());
                // Builds the expected screen from the launch intent; it must stay open with one
                // child in its container, and tapping the frame reports the click.
                Activity screen = Robolectric.buildActivity(((Class<? extends Activity>) c[1]), intent).setup().get();
                assertFalse(screen.isFinishing());
                ViewGroup container = screen.findViewById(R.id.gg_container);
                assertEquals(1, container.getChildCount());
                screen.findViewById(R.id.gg_engagement_frame).performClick();
            }
            // The two texts are matched separately, so they may come from different unit_click
            // bodies.
            await(() -> sent("unit_click", "\"partner\":\"" + c[2] + "\"") && sent("unit_click", "time_since_unit_shown"));
            if (c[2].equals("greedygame:s2s")) {
                String unitUrl = server.url() + "/asset/float-1.png";
                // For s2s, the unit image is saved under units/ in the campaign folder, named by
                // the MD5 of its URL.
                assertTrue(new File(activity.getFilesDir(), "greedygame/camp-example-game/units/" + StringUtils.getMd5Hash(unitUrl) + ".png").isFile());
            }
        }
    }

    @Test
    public void aWebFrameOnAnOutsideUrlOpensOutsideTheApp() {
        // A frame URL outside the campaign server opens as an ACTION_VIEW intent rather than a
        // screen, and a uii_click is still posted.
        available("{\"name\":\"basic\",\"fill_type\":\"basic\"}",
                asset("float-1", "{\"type\":\"web\",\"url\":\"https://shop.example/deal\"}"));
        sdk.showUII("float-1");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://shop.example/deal", intent.getDataString());
        await(() -> sent("uii_click", "\"unit_id\":\"float-1\""));
    }

    @Test
    public void nothingOpensForUnknownUnitVideoFrameOrUnavailableCampaign() {
        available("{\"name\":\"basic\",\"fill_type\":\"basic\"}", asset("float-1", String.format(WEB, "f", true)),
                asset("native-1", "{\"type\":\"video\",\"url\":\"{base}/frame/v\"}"));
        // An unknown unit and a video frame must each launch nothing.
        sdk.showUII("unknown");
        sdk.showUII("native-1");
        server.campaign("{\"campaign_id\":\"\"}");
        sdk.init(); // a refresh, allowed once nothing was shown
        // The final campaign has an empty id, so the last showUII is on an unavailable campaign.
        available("{\"campaign_id\":\"\"}");
        sdk.showUII("float-1");
        // No launch may have been queued at any point in the test.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void webScreenBackdropClosesOnlyWhenCloseable() {
        // float-1 gets a non-closeable frame and native-1 a closeable one.
        available("{\"name\":\"basic\",\"fill_type\":\"basic\"}", asset("float-1", String.format(WEB, "a", false)),
                asset("native-1", String.format(WEB, "b", true)));
        for (String unit : new String[]{"float-1", "native-1"}) {
            sdk.showUII(unit);
            Intent intent = started();
            // The launch intent carries the frames and the unit id.
            assertTrue(intent.hasExtra("frames") && unit.equals(intent.getStringExtra("id")));
            GGBaseActivity screen = Robolectric.buildActivity(GGWebActivity.class, intent).setup().get();
            // The backdrop is black at half alpha, following the frame's opacity of 0.5.
            assertEquals(0x80000000, ((ColorDrawable) screen.mUiiFrame.getBackground()).getColor());
            screen.mUiiFrame.performClick();
            // Tapping the backdrop finishes the screen only for the closeable frame; the close
            // button finishes it in both cases.
            assertEquals(unit.equals("native-1"), screen.isFinishing());
            screen.mClose.performClick();
            assertTrue(screen.isFinishing());
            // A screen created with a saved-instance Bundle finishes at once.
            assertTrue(Robolectric.buildActivity(GGWebActivity.class, intent).create(new Bundle()).get().isFinishing());
        }
    }

    @Test
    public void floatsAreShownTappedAndRemoved() {
        available("{\"name\":\"basic\",\"fill_type\":\"basic\"}", asset("float-1", String.format(WEB, "a", true)), asset("float-2", null));
        ViewGroup content = activity.findViewById(android.R.id.content);
        sdk.showFloat(activity, "float-1");
        sdk.showFloat(activity, "float-2");
        sdk.showFloat(activity, "native-1");
        // native-1 is not a float, so only two views are added, each tagged with its unit id.
        assertEquals(2, content.getChildCount());
        content.findViewWithTag("float-1").performClick();
        // Tapping float-1, which has a web frame, launches the web screen.
        assertEquals(GGWebActivity.class.getName(), started().getComponent().getClassName());
        sdk.removeFloat("float-1");
        assertNull(content.findViewWithTag("float-1"));
        sdk.removeAllFloat();
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void templateFailureMakesCampaignUnavailable() {
        // An s2s partner with placement "missing" and no assets is found but then reported
        // unavailable.
        available("{\"name\":\"greedygame\",\"fill_type\":\"s2s\",\"placement_id\":\"missing\"}");
        assertEquals(Arrays.asList("found", "unavailable"), events);
    }
}
