package com.tellalin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tellalin.stub.TellalinAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's code using the com.tellalin SDK through its facade, against the stand-in ad server:
 * configure, cache an ad for a screen, show it, and print what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class TellalinAdsExample {
    private final List<String> results = new ArrayList<>();

    private void waitFor(int count) throws Exception {
        for (int i = 0; i < 1500 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        TellalinAdServer server = TellalinAdServer.start();
        System.setProperty("tellalin.baseUrl", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The manifest declares these; an installed app holds them.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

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
        waitFor(2);
        results.forEach(System.out::println);
        System.out.println("isAdCached(main_menu) = " + TellalinAds.isAdCached("main_menu"));

        TellalinAds.showAd("main_menu", delegate, null);
        for (int i = 0; i < 500 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent shown = shadowOf(app).getNextStartedActivity();
        System.out.println("showAd started " + (shown == null ? "nothing" : shown.getComponent().getShortClassName()
                + " with extras " + new java.util.TreeSet<>(shown.getExtras().keySet())));
        System.out.println("server saw: " + server.requests("AdNetworksV2").size() + " network list, "
                + server.requests("ad").size() + " ad requests, " + server.requests("media/main_menu.mp4").size() + " media download");
        server.stop();
        System.clearProperty("tellalin.baseUrl");
    }
}
