/*
 * Drives the connectivity monitor and the server-time call against a local PluginServer that
 * records each request line, such as "HEAD /status/200". config() builds the JSON the plug-in
 * reads: one URL, polling intervals in seconds for the reachable and unreachable cases, a 5 s
 * timeout and the status codes to treat as offline. The checks run on background threads in real
 * time, so results, which reach the game as UnityPlayer messages, are counted with count() and
 * waited for with await(). Each test gets a fresh server, and tearDown stops monitoring so that no
 * round from one test lands in the next.
 */
package com.veldatro.plugins.internetcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.veldatro.plugins.utilities.Util;
import com.veldatro.server.PluginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

// The plug-in keeps its network receiver in a static field, registered on the first test's
// application: the monitoring test runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class RGInternetCheckTest {
    private PluginServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = PluginServer.start();
        context = RuntimeEnvironment.getApplication();
        Util.setContext(context);
        UnityPlayer.clearMessages();
    }

    @After
    public void tearDown() {
        // Monitoring stops before the server does, so no later round runs against a closed server.
        RGInternetConnectionUtil.stopMonitoringInternetConnection();
        server.stop();
    }

    /**
     * path is appended directly to server.url(), so it has no leading slash. For example,
     * config("status/200", 1, 1, "") gives a single URL ending in status/200, both intervals set
     * to 1 and an empty invalid-code list.
     */
    private String config(String path, int interval, int intervalIfNotReachable, String invalidCodes) {
        return "{\"urlArray\":[\"" + server.url() + path + "\"],\"updateIntervalInSec\":" + interval
                + ",\"updateIntervalInSecIfNotReachable\":" + intervalIfNotReachable
                + ",\"timeOutInSec\":5,\"invalidStatusCodeList\":[" + invalidCodes + "]}";
    }

    /**
     * A null message matches any message. Counting instead of comparing the whole list tolerates
     * extra rounds reported while the test waits.
     */
    private static long count(String object, String method, String message) {
        return UnityPlayer.messages().stream().filter(m -> m.object.equals(object)
                && m.method.equals(method) && (message == null || m.message.equals(message))).count();
    }

    /**
     * Polls every 20 ms and returns false once the deadline passes with the condition still unmet;
     * a condition that already holds returns true without sleeping.
     */
    private static boolean await(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
        return true;
    }

    @Test
    public void job1MonitoringReportsUrlChecksToTheGivenFunction() throws Exception {
        // One-second intervals make the first report arrive within the 5 s wait.
        RGInternetConnectionUtil.initializeInternetMonitoring(context, config("status/200", 1, 1, ""), "NetGO", "OnNetChange");
        RGInternetConnectionUtil.startMonitoringInternetConnection(context);
        assertTrue(await(5000, () -> server.requests().contains("HEAD /status/200")
                && RGInternetConnectionUtil.isInternetAvailable()));
        assertTrue(count("NetGO", "OnNetChange", "true") >= 1);
        // Reports go only to the method given at initialisation; nothing arrives on the other
        // method name.
        assertEquals(0, count("NetGO", "OnInternetConnectionStatusChange", null));

        // a network change reloads the saved config: an invalid status code is offline, reported
        // every round at the (short) offline interval, not the 5 s online one
        RGInternetCheckConfig.setConfigData(context, config("status/503", 5, 1, "503"), "NetGO", "OnNetChange");
        // The broadcast reaches the network receiver on the main looper, which the next line
        // drains.
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(await(6000, () -> count("NetGO", "OnNetChange", "false") >= 1));
        // Three false reports within 8 s fit only the 1 s offline interval; at the 5 s online
        // interval at most two rounds could occur.
        assertTrue(await(8000, () -> count("NetGO", "OnNetChange", "false") >= 3));
        assertFalse(RGInternetConnectionUtil.isInternetAvailable());

        RGInternetConnectionUtil.stopMonitoringInternetConnection();
        // Stopping must also clear the in-progress flag that the plug-in reports.
        assertFalse(RGInternetConnectionUtil.isInternetMonitoringInProgress());
    }

    @Test
    public void job2ServerTimeIsSentOnlyWithConfiguredUrls() throws Exception {
        // 30 s intervals keep a second check round from starting during the test.
        RGInternetConnectionUtil.initializeInternetMonitoring(context, config("time", 30, 30, ""), "NetGO", "OnNetChange");
        RGInternetConnectionUtil.startMonitoringInternetConnection(context);
        long before = System.currentTimeMillis();
        RGInternetTime.getCurrentMillisFromServer("TimeGO", "OnServerTime");
        assertTrue(await(5000, () -> count("TimeGO", "OnServerTime", null) == 1));
        long millis = Long.parseLong(UnityPlayer.messages().stream()
                .filter(m -> m.method.equals("OnServerTime")).findFirst().get().message);
        // The reported time is a whole number of seconds, so the range below allows 2 s before the
        // call started to cover that truncation.
        assertEquals(0, millis % 1000);
        assertTrue(millis > before - 2000 && millis <= System.currentTimeMillis());

        // stopped monitoring: the next check has no URLs, so nothing is sent
        RGInternetConnectionUtil.stopMonitoringInternetConnection();
        RGInternetTime.getCurrentMillisFromServer("TimeGO", "OnServerTime2");
        // Half a second gives any background send time to arrive before the test asserts that none
        // was made.
        Thread.sleep(500);
        assertEquals(0, count("TimeGO", "OnServerTime2", null));
    }
}
