package com.tellalin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.tellalin.nexagemraid.WebViewSettings;
import com.tellalin.sdk.AdManager;
import com.tellalin.stub.TellalinAdServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** Test set-up of the com.tellalin SDK: fresh statics, the stand-in server, waiting. */
public final class TellalinTestSupport {
    private TellalinTestSupport() {
    }

    /** Resets the SDK's statics, grants the manifest permissions and starts the stand-in server. */
    public static TellalinAdServer setUp() throws Exception {
        Constructor<AdManager> c = AdManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        set(AdManager.class, "ourInstance", c.newInstance());
        AdManager.expiredOffers.clear();
        set(TellalinAds.class, "bridgeRegistered", false);
        for (String f : new String[]{"delegates", "nativeDelegates", "completed"})
            ((Map<?, ?>) get(TellalinAds.class, f)).clear();
        ((Collection<?>) get(TellalinAds.class, "nativePending")).clear();
        Class<?> sm = Class.forName("com.tellalin.sdk.session.SessionManager");
        ((AtomicBoolean) get(sm, "sessionManagerInitialized")).set(false);
        set(sm, "sessionDetails", null);
        set(sm, "session", null);
        Class<?> nt = Class.forName("com.tellalin.sdk.net.GetAdNetworksTask");
        set(nt, "instance", null);
        ((Collection<?>) get(nt, "listeners")).clear();
        Class<?> lg = Class.forName("com.tellalin.sdk.debugging.Logger");
        set(lg, "shouldLog", false);
        set(lg, "logFile", null);
        set(lg, "packageName", "");
        set(Class.forName("com.tellalin.sdk.CampaignRegistry"), "instance", null);
        WebViewSettings.userAgent = "";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        TellalinAdServer server = TellalinAdServer.start();
        System.setProperty("tellalin.baseUrl", server.baseUrl());
        return server;
    }

    public static void tearDown(TellalinAdServer server) {
        System.clearProperty("tellalin.baseUrl");
        if (server != null) server.stop();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    public static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
