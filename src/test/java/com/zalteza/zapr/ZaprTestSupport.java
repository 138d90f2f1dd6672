package com.zalteza.zapr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManager;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManagerPrefs;
import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.eventutils.EventsUncaughtExceptionHandler;
import com.zalteza.zapr.basesdk.net.RequestPoolExecutor;
import com.zalteza.zapr.standin.ZaprStandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Shared set-up of the zapr tests: singletons, the alive switch, waiting for the pool. */
public final class ZaprTestSupport {
    private static final Thread.UncaughtExceptionHandler DEFAULT_UEH = Thread.getDefaultUncaughtExceptionHandler();

    private ZaprTestSupport() {
    }

    /** Forgets the SDK singletons of an earlier test and the engine's messages. */
    public static void reset() {
        ReflectionHelpers.setStaticField(BaseSettingsManager.class, "mBaseSettingsManager", null);
        ReflectionHelpers.setStaticField(BaseSettingsManagerPrefs.class, "mBaseSettingsManagerPrefs", null);
        ReflectionHelpers.setStaticField(EventsManager.class, "eventsManager", null);
        ReflectionHelpers.setStaticField(EventsUncaughtExceptionHandler.class, "eventsUncaughtExceptionHandler", null);
        Thread.setDefaultUncaughtExceptionHandler(DEFAULT_UEH);
        UnityPlayer.clearMessages();
    }

    /** Turns the SDK on as the host program does, seeds the id cache and points settings at the server. */
    public static void setUp(Context ctx, boolean alive, String settingsJson) {
        reset();
        ctx.getSharedPreferences("ZaprPreferences", Context.MODE_PRIVATE).edit().putBoolean("isAlive", alive).commit();
        ctx.getSharedPreferences("zapr_ads_pref", Context.MODE_PRIVATE).edit().putString("zapr_advt_id", "test-ifa").commit();
        if (settingsJson != null) {
            ctx.getSharedPreferences("SettingsManager", Context.MODE_PRIVATE).edit().putString("settings_data", settingsJson)
                    .putLong("ttl", System.currentTimeMillis() + 3_600_000).commit();
        }
    }

    /** Settings JSON with the settings URL, debug events on (batch size 4) and the crash URL, all on the server. */
    public static String settings(ZaprStandInServer server, String settingsPath, String debugPath) {
        return "{\"settingsUrl\":\"" + server.url(settingsPath) + "\",\"debugEvents\":{\"status\":true,\"url\":\""
                + server.url(debugPath) + "\",\"batchSize\":4},\"crashEvents\":{\"url\":\"" + server.url("/crash") + "\"}}";
    }

    /** Last message the game received for the method, or null. */
    public static String message(String method) {
        String found = null;
        for (UnityPlayer.Message m : UnityPlayer.messages()) {
            if (m.method.equals(method)) found = m.message;
        }
        return found;
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets background work and the main looper run out. */
    public static void settle() {
        ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor) RequestPoolExecutor.getExecutor();
        long end = System.currentTimeMillis() + 600;
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && System.currentTimeMillis() > end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Base of the ad tests: a stand-in server and an activity of the game. */
    public abstract static class AdTest {
        protected ZaprStandInServer server;
        protected Activity activity;

        @Before
        public void start() throws Exception {
            server = ZaprStandInServer.start();
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            setUp(activity, false, null);
        }

        @After
        public void stop() {
            settle();
            reset();
            server.close();
        }
    }
}
