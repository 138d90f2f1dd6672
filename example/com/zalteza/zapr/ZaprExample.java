package com.zalteza.zapr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManager;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManagerModel;
import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.datamodels.Event;
import com.zalteza.zapr.standin.ZaprStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The game's side of the zapr ad SDK, against the SDK's stand-in server: the host program turns
 * the SDK on (preference ZaprPreferences.isAlive, which the SDK itself never writes) and gives it
 * the settings address, then the SDK downloads settings and uploads its debug events.
 */
@RunWith(RobolectricTestRunner.class)
public class ZaprExample {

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
            ctx.getSharedPreferences("ZaprPreferences", Context.MODE_PRIVATE).edit().putBoolean("isAlive", true).commit();
            ctx.getSharedPreferences("SettingsManager", Context.MODE_PRIVATE).edit()
                    .putString("settings_data", "{\"settingsUrl\":\"" + server.url("/settings") + "\"}").commit();

            BaseSettingsManager.getInstance(ctx).getAdsSettings();
            waitFor(() -> ctx.getSharedPreferences("SettingsManager", Context.MODE_PRIVATE).getLong("ttl", 0) > 0);
            BaseSettingsManagerModel settings = BaseSettingsManager.getInstance(ctx).getAdsSettings();
            System.out.println("settings: debug events " + settings.debugEventsStatus + " to " + settings.debugEventsUrl
                    + ", batch " + settings.debugEventsBatchSize + ", crash events to " + settings.crashEventsUrl);

            EventsManager events = EventsManager.getInstance(ctx);
            for (String action : new String[]{"ad_requested", "ad_response_received", "ad_shown"}) {
                events.logEvent(new Event.EventBuilder().setEvent("ads").setAction(action).setAdUnitId("unit-1").buildEventForDebug());
            }
            waitFor(() -> !server.requests("/debug").isEmpty());
            for (ZaprStandInServer.Request r : server.requests(null)) {
                System.out.println("server got " + r.method + " " + r.path + (r.body.isEmpty() ? "" : " (" + r.body.length() + " bytes)"));
            }
        }
    }
}
