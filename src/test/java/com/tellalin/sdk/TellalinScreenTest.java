/*
 * Robolectric tests that play ads through TellalinAdActivity on a fixed 360 by 640 dp xxhdpi
 * screen, which is 3 px per dp. An ad reaches the activity in one of two ways. show builds it
 * directly from a parsed or hand-made campaign plus config and network extras. showCached goes
 * through cacheAd and showAd and builds the activity from the intent the SDK started. Time on the
 * main thread moves only through idleFor, so playback of the 10 s media, skip offsets,
 * gratification and gesture timeouts can be stepped through. Work on other threads, such as
 * gesture setup or vibration, is waited for with await or polling. Views are found by their tags,
 * and callbacks are compared as the strings in calls.
 */
package com.tellalin.sdk;

import static com.tellalin.TellalinTestSupport.await;
import static com.tellalin.TellalinTestSupport.recorder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tellalin.TellalinAds;
import com.tellalin.ads.AdResponse;
import com.tellalin.TellalinTestSupport;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.gesture.GestureManager;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.AdCampaignParser;
import com.tellalin.sdk.models.adcampaign.EmptyAdCampaign;
import com.tellalin.sdk.userinterface.view.fragments.CardFragment;
import com.tellalin.sdk.userinterface.view.fragments.ImaFragment;
import com.tellalin.sdk.userinterface.view.fragments.StartCardFragment;
import com.tellalin.sdk.userinterface.view.fragments.VideoFragment;
import com.tellalin.sdk.userinterface.view.fragments.VpaidFragment;
import com.tellalin.sdk.userinterface.view.layout.TellalinVideoLayout;
import com.tellalin.sdk.userinterface.view.layout.TellalinVideoScreenLayout;
import com.tellalin.sdk.utils.ScreenDimensions;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.sdk.utils.ViewIds;
import com.tellalin.sdk.vibration.VibrationPattern;
import com.tellalin.stub.TellalinAdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The full-screen ad screen: TellalinAdActivity, its fragments, the video overlay, gestures, haptics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TellalinScreenTest {
    /** Calls of the SDK's delegates and listeners as "method arg1 arg2 ...". */
    private final List<String> calls = new ArrayList<>();
    private TellalinAdServer server;
    private Application app;
    /**
     * A plain host activity given to setTellalinConfig as the SDK's context, separate from the ad
     * activity under test.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = TellalinTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        // Every data source plays as a 10 s media file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.getInstance().setVideoAdDelegate(recorder(TellalinAds.VideoAd.VideoAdDelegate.class, calls));
        // The config is set in every test, so cacheAd and gesture setup need no further steps.
        AdManager.getInstance().setTellalinConfig("app1", "key1", host);
    }

    @After
    public void tearDown() {
        TellalinTestSupport.tearDown(server);
    }

    /**
     * Moves the main looper's clock forward by millis and runs each task due in that span. The
     * tests advance playback time this way.
     */
    private void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ActivityController<TellalinAdActivity> show(AdCampaign campaign, AdConfig config) {
        // The network info's URL points at the stub server's ad route.
        AdNetworkInfo info = new AdNetworkInfo("TellalinVideo", "1", 2, "SDK", server.baseUrl() + "ad?", 1, 3, true);
        Intent intent = new Intent(app, TellalinAdActivity.class).putExtra("AD_CAMPAIGN", campaign)
                .putExtra("AD_CONFIG", config).putExtra("AD_NETWORK_INFO", info);
        // setup runs the lifecycle through resume, so the fragment is in place when this returns.
        return Robolectric.buildActivity(TellalinAdActivity.class, intent).setup();
    }

    private ActivityController<TellalinAdActivity> show(String adJson) throws Exception {
        AdConfig config = AdConfig.createWith("S", true, AdFormat.VIDEO);
        // Parses the JSON as a served ad for screen S, and puts the same config object into the
        // intent.
        return show(AdCampaignParser.parse(adJson, app, null, config), config);
    }

    private String video() {
        // Returns a video ad with value 2.5, a 5000 ms skip offset and a gratification time of 3,
        // whose one media file is on the stub. The closing brace is left off, so callers append
        // more fields or a bare }.
        return "{\"offerId\":\"o1\",\"vc\":2.5,\"skipOffset\":5000,\"gratificationTime\":\"3\","
                + "\"media\":[{\"url\":\"" + server.baseUrl() + "media/v.mp4\",\"width\":1280,\"height\":720}]";
    }

    private AdConfig cacheAndWait(String screen) throws Exception {
        AdConfig config = AdConfig.createWith(screen, true, AdFormat.VIDEO);
        AdManager.getInstance().cacheAd(config);
        // The wait is for the exact completed string, so a failed caching keeps waiting instead of
        // passing.
        await(() -> calls.contains("videoAdCachingCompleted " + screen + " true 2.5"));
        // Cleared so that each test's calls start with what the ad screen reports.
        calls.clear();
        return config;
    }

    /** showAd of a cached ad: the ad screen it starts, attached to a window. */
    private ActivityController<TellalinAdActivity> showCached(AdConfig config) throws Exception {
        AdManager.getInstance().showAd(config);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The intent the SDK started goes into a real activity controller, because Robolectric
        // only records started activities and does not run them.
        return Robolectric.buildActivity(TellalinAdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void shownVideoReportsDisplayedGratifiedCompletedAndOneClose() throws Exception {
        ActivityController<TellalinAdActivity> c = showCached(cacheAndWait("A"));
        assertTrue(c.get().getFragment(android.R.id.content) instanceof VideoFragment);
        // idleFor(0) runs the tasks already posted, and the displayed report is among them.
        idleFor(0);
        assertEquals(Arrays.asList("videoAdDisplayed A true"), calls);
        // At 3500 ms, past the 3 s gratification time, the gratified call is the second entry.
        idleFor(3500);
        assertEquals("videoAdGratified A true 2.5", calls.get(1));
        // 7000 ms more makes 10500 ms, past the 10000 ms media length, so playback has completed
        // and the close button shows.
        idleFor(7000);
        View close = c.get().findViewById(android.R.id.content).findViewWithTag("tellalin_tag_skip_button");
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // The full teardown after the click still adds no second closed call, so exactly four
        // calls remain in this order.
        c.pause().stop().destroy();
        assertEquals(Arrays.asList("videoAdDisplayed A true", "videoAdGratified A true 2.5", "videoAdCompleted A true", "videoAdClosed A true"), calls);
    }

    @Test
    public void skipAfterTheOffsetThenDestroyGivesSkippedThenClosedAndStoredBackStateIgnoresBack() throws Exception {
        // A stored back state of -1 makes the ad ignore the back press later in this test.
        TellalinStorage.getStore(app).setBackButtonState(-1);
        ActivityController<TellalinAdActivity> c = show(video() + "}");
        View skip = c.get().findViewById(android.R.id.content).findViewWithTag("tellalin_tag_skip_button");
        // At 2000 ms the 5000 ms offset is not yet reached, so the click has no effect and the
        // button stays gone.
        idleFor(2000);
        skip.performClick();
        assertEquals(View.GONE, skip.getVisibility());
        // 4000 ms more makes 6000 ms, past both the skip offset and gratification.
        idleFor(4000);
        c.get().onBackPressed();
        // Back was ignored, so no skip has been reported yet.
        assertFalse(calls.toString(), calls.contains("videoAdSkipped S true"));
        skip.performClick();
        // Skipping after the offset finishes the activity, and closed follows skipped only once
        // the lifecycle ends.
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertEquals(Arrays.asList("videoAdDisplayed S true", "videoAdGratified S true 2.5", "videoAdSkipped S true", "videoAdClosed S true"), calls);
    }

    @Test
    public void campaignsAreRoutedToTheirScreens() throws Exception {
        // A start card whose content is an HTML page served by the stub.
        String card = ",\"cards\":[{\"cardType\":\"startCard\",\"contentType\":\"html\",\"contentUrl\":\"" + server.baseUrl() + "creative\"}]}";
        TellalinAdActivity startCard = show(video() + card).get();
        assertTrue(startCard.getFragment(android.R.id.content) instanceof StartCardFragment);
        startCard.onBackPressed();
        // Back on the start card posts the switch to the video, and idle runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startCard.getFragment(android.R.id.content) instanceof VideoFragment);
        calls.clear();
        // An ad with only a creative URL and no media goes to the card screen.
        String creative = "{\"offerId\":\"o2\",\"creative\":\"" + server.baseUrl() + "creative?screen=S\"}";
        TellalinAdActivity cardScreen = show(creative).get();
        assertTrue(cardScreen.getFragment(android.R.id.content) instanceof CardFragment);
        // The creative's page reports displayed once loaded, its close button finishes the ad.
        View content = cardScreen.findViewById(android.R.id.content);
        WebView page = content.findViewWithTag("tellalin_tag_web_view_1");
        // onPageFinished is called by hand because the shadow WebView does not load pages. The
        // page reports displayed once it has finished loading.
        shadowOf(page).getWebViewClient().onPageFinished(page, server.baseUrl() + "creative?screen=S");
        content.findViewWithTag("tellalin_tag_close").performClick();
        assertTrue(cardScreen.isFinishing());
        assertEquals(Arrays.asList("videoAdDisplayed S true", "videoAdClosed S true"), calls);
        // Placement type 6 locks the screen to portrait and still plays in the VideoFragment.
        TellalinAdActivity portrait = show(video() + ",\"placementType\":\"6\"}").get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.getRequestedOrientation());
        assertTrue(portrait.getFragment(android.R.id.content) instanceof VideoFragment);
        // A campaign without placement type takes the plain video path.
        EmptyAdCampaign emptyCampaign = new EmptyAdCampaign(1);
        emptyCampaign.setAdData(new AdResponse(new JSONObject("{\"offerId\":\"e\"}")));
        TellalinAdActivity empty = show(emptyCampaign, AdConfig.createWith("E", true, AdFormat.VIDEO)).get();
        assertTrue(empty.getFragment(android.R.id.content) instanceof VideoFragment);
    }

    @Test
    public void gesturesLoadFromTheServerStartAtTheirTimeAndFailOnTimeout() throws Exception {
        GestureManager gestures = new GestureManager();
        gestures.setListener(recorder(GestureManager.GestureListener.class, calls));
        // A new manager whose gesture library is missing refuses to initialise and reports this
        // exact message.
        gestures.initGestures("{\"gt\":{}}", "");
        assertEquals(Arrays.asList("onInitFailed gesture library in not loaded, failed to init gestures!"), calls);
        calls.clear();

        // Caching an ad brings the gesture library into the cache dir, and the test waits for that
        // file before using the engine.
        cacheAndWait("A");
        File library = new File(app.getCacheDir(), "pkt_gestures/gestures_data/gestures");
        await(library::exists);
        gestures = AdManager.getInstance().getImmersionEngine();
        FrameLayout container = new FrameLayout(app);
        gestures.setContainer(container);
        gestures.setListener(recorder(GestureManager.GestureListener.class, calls));
        // One circle gesture keyed at 10000 with a 3000 ms timeout and a failure tracker URL on
        // the stub.
        gestures.initGestures("{\"gt\":{\"10000\":{\"atp\":\"circle\",\"tmot\":3000,\"failure_tracker\":\"" + server.baseUrl() + "track?g=fail\"}}}", "");
        // Starting at the key 10000 reports the gesture and adds its view to the container.
        gestures.startGestureAt(10000);
        assertEquals(Arrays.asList("onInitialized", "onGestureStarted"), calls);
        assertEquals(1, container.getChildCount());
        // 4500 ms exceeds the 3000 ms timeout, so the gesture fails and its tracker URL is called
        // with g=fail.
        idleFor(4500);
        await(() -> calls.contains("onGestureFailed circle") && !server.requests("track").isEmpty());
        assertEquals("fail", server.requests("track").get(0).query.get("g"));

        calls.clear();
        // The non-numeric key "ten" cannot be used as a start time, so init fails.
        gestures.initGestures("{\"gt\":{\"ten\":{\"atp\":\"circle\"}}}", "");
        assertEquals(Arrays.asList("onInitFailed failed to initialize gestures!"), calls);
    }

    @Test
    public void gestureStartedWithoutAContainerTimesOutWithoutACrash() throws Exception {
        cacheAndWait("A");
        GestureManager engine = AdManager.getInstance().getImmersionEngine();
        engine.setListener(recorder(GestureManager.GestureListener.class, calls));
        // Retried until init succeeds, because the library may still be arriving, and each try
        // starts with calls cleared.
        await(() -> {
            calls.clear();
            engine.initGestures("{\"gt\":{\"10000\":{\"atp\":\"circle\",\"tmot\":1000}}}", "");
            return calls.contains("onInitialized");
        });
        // With no container set, the gesture still runs to its 1000 ms timeout and reports stopped
        // instead of throwing.
        engine.startGestureAt(10000);
        await(() -> {
            idleFor(100);
            return calls.contains("onGestureStopped");
        });
    }

    /** The served ad of screen opens its web screen, whose page holds media; loaded, then closed, it reports displayed, closed. */
    private void webScreenShowsThenCloses(String screen, Class<?> fragment, String media) throws Exception {
        TellalinAdActivity activity = showCached(cacheAndWait(screen)).get();
        assertTrue(fragment.isInstance(activity.getFragment(android.R.id.content)));
        View content = activity.findViewById(android.R.id.content);
        WebView page = content.findViewWithTag("tellalin_tag_web_view_1");
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(page).getLastLoadDataWithBaseURL();
        // The page is loaded either from data, whose HTML must name the media, or from a URL that
        // contains it. The check covers both.
        String loaded = html != null ? html.data : shadowOf(page).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains(server.baseUrl() + media));
        // The URL given here does not matter. Finishing the page is what triggers the displayed
        // report.
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        content.findViewWithTag("tellalin_tag_close").performClick();
        assertEquals(Arrays.asList("videoAdDisplayed " + screen + " true", "videoAdClosed " + screen + " true"), calls);
    }

    @Test
    public void imaAdPlaysTheMediaOfItsResponse() throws Exception {
        // The ima1 screen's media URL must appear in the page the IMA screen loads.
        webScreenShowsThenCloses("ima1", ImaFragment.class, "media/ima1.mp4");
    }

    @Test
    public void vpaidAdOpensTheVpaidScreenWithItsMedia() throws Exception {
        // For VPAID, the page loaded is the stub's creative for screen vpaid1.
        webScreenShowsThenCloses("vpaid1", VpaidFragment.class, "creative?screen=vpaid1");
    }

    @Test
    public void infoButtonOpensThePopupPausingTheVideoAndClosesItPlayingOn() throws Exception {
        View content = show(video() + "}").get().findViewById(android.R.id.content);
        // One second into playback the info button is visible.
        idleFor(1000);
        View info = content.findViewWithTag("tellalin_tag_trigger_info_button");
        View popup = content.findViewWithTag("tellalin_tag_info_pop_up");
        View play = content.findViewWithTag("tellalin_tag_os_play_image");
        assertEquals(View.VISIBLE, info.getVisibility());
        // Each click toggles the popup and the play image together: both show while the video is
        // paused and both hide when it plays on.
        info.performClick();
        assertEquals(View.VISIBLE + " " + View.VISIBLE, popup.getVisibility() + " " + play.getVisibility());
        info.performClick();
        assertEquals(View.GONE + " " + View.GONE, popup.getVisibility() + " " + play.getVisibility());
    }

    /** Caches screen A, initialises the gesture engine and shows a video with a one-second circle gesture. */
    private ActivityController<TellalinAdActivity> showVideoWithAGesture() throws Exception {
        cacheAndWait("A");
        List<String> init = new ArrayList<>();
        GestureManager engine = AdManager.getInstance().getImmersionEngine();
        engine.setListener(recorder(GestureManager.GestureListener.class, init));
        // An empty gesture map is enough to bring the engine to onInitialized once the library is
        // there, and it is retried until then.
        await(() -> {
            init.clear();
            engine.initGestures("{}", "");
            return init.contains("onInitialized");
        });
        // The gesture is keyed at 1000 ms of playback and times out after 1000 ms.
        return show(video() + ",\"gestureInfo\":{\"gt\":{\"1000\":{\"atp\":\"circle\",\"tmot\":1000}}}}");
    }

    @Test
    public void gestureTimeoutOnAShownVideoRemovesItsOverlay() throws Exception {
        ActivityController<TellalinAdActivity> c = showVideoWithAGesture();
        ViewGroup player = c.get().findViewById(android.R.id.content).findViewWithTag("tellalin_tag_player_container_ad");
        // The player's child count before the gesture, so the overlay can be counted.
        int children = player.getChildCount();
        // At 1500 ms, past the 1000 ms start, exactly one overlay view has been added.
        idleFor(1500);
        assertEquals(children + 1, player.getChildCount());
        // The looper is stepped in 100 ms slices until the 1000 ms timeout has removed the
        // overlay.
        await(() -> {
            idleFor(100);
            return player.getChildCount() == children;
        });
    }

    @Test
    public void closingTheVideoDuringAGestureStopsTheGesture() throws Exception {
        ActivityController<TellalinAdActivity> c = showVideoWithAGesture();
        GestureManager engine = AdManager.getInstance().getImmersionEngine();
        ViewGroup player = c.get().findViewById(android.R.id.content).findViewWithTag("tellalin_tag_player_container_ad");
        int children = player.getChildCount();
        idleFor(1500);
        assertTrue(engine.isGestureActive());
        // Destroying the activity mid-gesture stops the engine and takes the overlay out of the
        // player.
        c.pause().stop().destroy();
        assertFalse(engine.isGestureActive());
        assertEquals(children, player.getChildCount());
    }

    @Test
    public void hapticPatternReachesTheVibratorAtItsPlaybackTime() throws Exception {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Without this the shadow reports no vibrator, and nothing would be recorded.
        shadowOf(vibrator).setHasVibrator(true);
        // The pattern asks for a 0,300 vibration at 2000 ms of playback.
        VibrationPattern pattern = new VibrationPattern("test", app, "{\"2000\":\"0,300\"}");
        // The player always reports 2000 ms, so the pattern's time is reached as soon as it is
        // checked.
        pattern.attachPlayer(new MediaPlayer() {
            @Override
            public int getCurrentPosition() {
                return 2000;
            }
        });
        // start runs the pattern on its own thread, so the vibrator is polled for up to 10 s of
        // real time.
        pattern.start(app);
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(vibrator).getPattern() == null && System.currentTimeMillis() < end) Thread.sleep(10);
        assertArrayEquals(new long[]{0, 300}, shadowOf(vibrator).getPattern());
        Thread thread = thread(pattern);
        pattern.cancel();
        // Cancelled, the loop waits instead of spinning (once the pattern's own wait is over).
        Thread.sleep(500);
        int waiting = 0;
        // Twenty samples taken 5 ms apart: at least 10 in TIMED_WAITING shows the loop is mostly
        // asleep.
        for (int i = 0; i < 20; i++, Thread.sleep(5)) if (thread.getState() == Thread.State.TIMED_WAITING) waiting++;
        assertTrue("waiting " + waiting + " of 20", waiting >= 10);
        pattern.stop();
        // stop must end the thread, and up to 5 s is allowed for it to do so.
        thread.join(5000);
        assertFalse(thread.isAlive());

        // Truncated JSON cannot be parsed, so start never starts the thread and it stays in the
        // NEW state.
        VibrationPattern invalid = new VibrationPattern("test", app, "{\"2000\":");
        invalid.start(app);
        assertEquals(Thread.State.NEW, thread(invalid).getState());
    }

    /**
     * Reads the private thread field by reflection, because its state is the only way to see how
     * the loop behaves.
     */
    private static Thread thread(VibrationPattern pattern) throws Exception {
        Field f = VibrationPattern.class.getDeclaredField("thread");
        f.setAccessible(true);
        return (Thread) f.get(pattern);
    }

    @Test
    public void videoLayoutCarriesItsViewsAndScalesTheMedia() throws Exception {
        // Screen sizes must be known before the layout is built, since the scaling depends on
        // them.
        ScreenDimensions.init(app, null);
        TellalinVideoLayout layout = new TellalinVideoLayout(host);
        // Each of these tags must find a view in the layout.
        for (String tag : new String[]{"tellalin_tag_player_container_ad", "tellalin_tag_info_pop_up", "tellalin_tag_skip_button",
                "tellalin_tag_mute_button", "tellalin_tag_video_progress_bar", "tellalin_tag_os_play_image"})
            assertTrue(tag, layout.findViewWithTag(tag) != null);
        assertEquals(layout.getTellalinVideoView(), layout.findViewById(ViewIds.SURFACE_VIEW_ID));
        assertEquals(1008, layout.getTellalinSkipButton().getId());
        layout.setScale(1.5f, false);
        ViewGroup.LayoutParams media = layout.getTellalinVideoView().getLayoutParams();
        // The 1080 px width is the 360 dp screen times 3, and 720 is 1080 / 1.5.
        assertEquals("1080X720", media.width + "X" + media.height);

        // The action bar is a page in the given colours; once loaded it joins the player.
        layout.showActionBar("#112233", "#FFFFFF");
        WebView bar = (WebView) findBar(layout);
        assertEquals(ViewIds.ACTION_BAR_ID, bar.getId());
        // The background colour passed in appears in the bar's HTML.
        assertTrue(shadowOf(bar).getLastLoadDataWithBaseURL().data.contains("background-color:#112233"));
        shadowOf(bar).getWebViewClient().onPageFinished(bar, "about:blank");
        // The bar is attached to the player container only after its page has finished loading.
        assertEquals(layout.getTellalinPlayerContainer(), bar.getParent());
    }

    @Test
    public void actionRowEndsLeftOfTheProgressRingInEitherLayoutDirection() {
        // Without the RTL flag on the app, setLayoutDirection(RTL) would have no effect and both
        // passes would test left to right.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        for (int direction : new int[]{View.LAYOUT_DIRECTION_LTR, View.LAYOUT_DIRECTION_RTL}) {
            TellalinVideoScreenLayout layout = new TellalinVideoScreenLayout(host);
            layout.setLayoutDirection(direction);
            // Exact 1000 by 500 specs give a fixed size, so the positions can be compared.
            layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
            layout.layout(0, 0, 1000, 500);
            View row = layout.getTellalinVideoAction();
            int ring = layout.getTellalinRltvProgressContainer().getLeft();
            // The row must have some width and end at or before the left edge of the progress ring
            // in both directions.
            assertTrue(direction + ": " + row.getLeft() + "-" + row.getRight() + " ring " + ring, row.getWidth() > 0 && row.getRight() <= ring);
        }
    }

    /**
     * Reads the private actionBar field by reflection, so the test reaches the bar itself rather
     * than searching the view tree.
     */
    private static View findBar(TellalinVideoLayout layout) throws Exception {
        Field f = TellalinVideoLayout.class.getDeclaredField("actionBar");
        f.setAccessible(true);
        return (View) f.get(layout);
    }
}
