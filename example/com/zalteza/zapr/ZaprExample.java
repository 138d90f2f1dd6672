/*
 * Three tests, each starting its own ZaprStandInServer and closing it through try-with-resources.
 * baseLayer writes the preferences the SDK reads, then fetches settings and logs debug events
 * until an upload reaches the server. The plug-in tests point the interstitial and rewarded-video
 * plug-ins at the server, then load and show an ad. waitFor runs the main looper between polls so
 * that work posted there can finish.
 */
package com.zalteza.zapr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManager;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManagerModel;
import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.datamodels.Event;
import com.zalteza.zapr.standin.ZaprStandInServer;
import com.zalteza.zapr.unity.banner.ZaprInterstitialPlugin;
import com.zalteza.zapr.unity.video.ZaprRewardedVideoPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The game's side of the zapr ad SDK, against the SDK's stand-in server: the host program turns
 * the SDK on (preference ZaprPreferences.isAlive, which the SDK itself never writes) and gives it
 * the settings address, then the SDK downloads settings and uploads its debug events; the game
 * engine calls the interstitial and rewarded-video plug-ins, whose messages UnityPlayer prints as "[game] ...".
 */
@RunWith(RobolectricTestRunner.class)
public class ZaprExample {

    /**
     * Up to 500 rounds of idling the main looper and sleeping 20 ms, about ten seconds, then
     * returns without failing if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void baseLayer() throws Exception {
        try (ZaprStandInServer server = ZaprStandInServer.start()) {
            Context ctx = RuntimeEnvironment.getApplication();
            // commit writes synchronously, so the switch is stored before the SDK is first asked
            // for settings.
            ctx.getSharedPreferences("ZaprPreferences", Context.MODE_PRIVATE).edit().putBoolean("isAlive", true).commit();
            // The stored settings hold only settingsUrl, pointing at the server's /settings path.
            ctx.getSharedPreferences("SettingsManager", Context.MODE_PRIVATE).edit()
                    .putString("settings_data", "{\"settingsUrl\":\"" + server.url("/settings") + "\"}").commit();

            // The first call starts the download; a ttl above zero is taken as the sign that
            // fetched settings were stored, and only then are the settings read again and printed.
            BaseSettingsManager.getInstance(ctx).getAdsSettings();
            waitFor(() -> ctx.getSharedPreferences("SettingsManager", Context.MODE_PRIVATE).getLong("ttl", 0) > 0);
            BaseSettingsManagerModel settings = BaseSettingsManager.getInstance(ctx).getAdsSettings();
            System.out.println("settings: debug events " + settings.debugEventsStatus + " to " + settings.debugEventsUrl
                    + ", batch " + settings.debugEventsBatchSize + ", crash events to " + settings.crashEventsUrl);

            EventsManager events = EventsManager.getInstance(ctx);
            // Three debug events are logged; the wait ends at the first /debug request, whatever
            // batch size the settings set.
            for (String action : new String[]{"ad_requested", "ad_response_received", "ad_shown"}) {
                events.logEvent(new Event.EventBuilder().setEvent("ads").setAction(action).setAdUnitId("unit-1").buildEventForDebug());
            }
            waitFor(() -> !server.requests("/debug").isEmpty());
            for (ZaprStandInServer.Request r : server.requests(null)) {
                // Empty bodies print without a size; others print their character count.
                System.out.println("server got " + r.method + " " + r.path + (r.body.isEmpty() ? "" : " (" + r.body.length() + " bytes)"));
            }
        }
    }

    @Test
    public void interstitialPlugin() throws Exception {
        try (ZaprStandInServer server = ZaprStandInServer.start()) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ZaprInterstitialPlugin plugin = new ZaprInterstitialPlugin();
            // An ARGB colour string with alpha CC.
            plugin.setBackgroundColor("#CC000000");
            plugin.setAdServerUrl(server.url("/ad"));
            // The last argument names the game object for the plug-in's messages; the ad is shown
            // only after the first message arrives.
            plugin.loadInterstitialAd(activity, "unit-1", "ZaprAdHandler");
            waitFor(() -> !UnityPlayer.messages().isEmpty());
            plugin.showInterstitialAd();
            System.out.println("interstitial dialog showing: " + org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            plugin.destroyInterstitialAd();
            System.out.println("server got " + server.requests(null));
        }
    }

    @Test
    public void rewardedVideoPlugin() throws Exception {
        try (ZaprStandInServer server = ZaprStandInServer.start()) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ZaprRewardedVideoPlugin plugin = new ZaprRewardedVideoPlugin();
            plugin.setAdServerUrl(server.url("/video"));
            plugin.loadVideoAd(activity, "reward-unit", "ZaprVideoHandler");
            // The wait is for onZaprRewardVideoAdReady specifically, since other messages to the
            // game may come first.
            waitFor(() -> UnityPlayer.messages().stream().anyMatch(m -> m.method.equals("onZaprRewardVideoAdReady")));
            plugin.showVideoAd();
            System.out.println("player started: " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            System.out.println("server got " + server.requests(null));
        }
    }
}
