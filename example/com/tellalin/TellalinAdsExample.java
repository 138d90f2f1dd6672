/*
 * Uses the com.tellalin facade as a game would, against a local ad server set up by
 * TellalinTestSupport. Two screens are cached and their results printed. The first is shown, the
 * ad activity it starts is run by hand through a 10 s video, skipped and torn down, and its
 * callbacks are printed. The delegate appends each callback to results, which waitFor and the
 * printing steps share. The run ends with request counts per server path.
 */
package com.tellalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.stub.TellalinAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's code using the com.tellalin SDK through its facade, against the stand-in ad server:
 * configure, cache an ad for a screen, show it (the ad screen plays the video to its end and is
 * closed), and print what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class TellalinAdsExample {
    /**
     * The delegate appends here, and it is cleared before the ad screen runs so only that screen's
     * callbacks are printed second.
     */
    private final List<String> results = new ArrayList<>();

    private void waitFor(int count) throws Exception {
        // The loop stops once count entries exist, or after 1500 rounds of 10 ms (about 15 s); it
        // prints nothing itself.
        for (int i = 0; i < 1500 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        // A fresh game process: the SDK's statics reset (earlier examples share this JVM), the
        // manifest's permissions held, the stand-in server started and the base URL pointed at it.
        TellalinAdServer server = TellalinTestSupport.setUp();
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Each callback is stored as a formatted string, with the error in quotes so an empty
        // error is still visible.
        TellalinAds.TellalinAdDelegate delegate = new TellalinAds.TellalinAdDelegate() {
            public void adCachingResult(String screen, boolean ok, double reward, String error) {
                results.add("adCachingResult(" + screen + ", " + ok + ", " + reward + ", '" + error + "')");
            }

            public void adDisplayedResult(String screen, boolean ok, String error) {
                results.add("adDisplayedResult(" + screen + ", " + ok + ", '" + error + "')");
            }

            public void adClosed(String screen, boolean completed) {
                results.add("adClosed(" + screen + ", " + completed + ")");
            }

            public void adClicked(String screen) {
                results.add("adClicked(" + screen + ")");
            }

            public void adGratified(String screen, double reward) {
                results.add("adGratified(" + screen + ", " + reward + ")");
            }
        };

        System.out.println("Tellalin SDK " + TellalinAds.getSDKVersion() + ", server " + server.baseUrl());
        TellalinAds.setTellalinConfig("example-app", "example-key", activity);
        TellalinAds.cacheAd("main_menu", delegate);
        TellalinAds.cacheAd("nofill_shop", delegate);
        // Two cacheAd calls were made, so the wait is for two caching results.
        waitFor(2);
        results.forEach(System.out::println);
        System.out.println("isAdCached(main_menu) = " + TellalinAds.isAdCached("main_menu"));

        // A null third argument passes no banner container, so the result is awaited as a started
        // activity, polled for up to 500 rounds of 10 ms.
        TellalinAds.showAd("main_menu", delegate, null);
        for (int i = 0; i < 500 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only inspected.
        Intent shown = shadowOf(app).getNextStartedActivity();
        // The extras' keys go into a TreeSet so they print in sorted, stable order.
        System.out.println("showAd started " + (shown == null ? "nothing" : shown.getComponent().getShortClassName()
                + " with extras " + new java.util.TreeSet<>(shown.getExtras().keySet())));
        if (shown != null) {
            // Android starts the ad screen; the player's media is a 10 s video here.
            ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
            results.clear();
            // The activity is built from the started intent so it receives the extras showAd put
            // there.
            ActivityController<TellalinAdActivity> screen = Robolectric.buildActivity(TellalinAdActivity.class, shown).setup();
            System.out.println("ad screen shows " + screen.get().getFragment(android.R.id.content).getClass().getSimpleName());
            // Advancing the looper's clock 11 s carries playback past the 10 s video's end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            // The skip button, found by its tag, is clicked after the video has ended, which
            // closes the ad screen.
            screen.get().findViewById(android.R.id.content).findViewWithTag("tellalin_tag_skip_button").performClick();
            screen.pause().stop().destroy();
            results.forEach(System.out::println);
        }
        // The counts come from the server's recorded requests for the network list, the ad
        // requests and the main_menu media file.
        System.out.println("server saw: " + server.requests("AdNetworksV2").size() + " network list, "
                + server.requests("ad").size() + " ad requests, " + server.requests("media/main_menu.mp4").size() + " media download");
        // The server and the setup made by setUp are torn down so later examples start fresh.
        TellalinTestSupport.tearDown(server);
    }
}
