/*
 * Calls the veldatro plug-ins directly as the game engine would, against a PluginServer started
 * for the run: internet monitoring and server time, location, install checks, push and local
 * notifications, and the expansion-file check, printing each result. UnityPlayer.currentActivity
 * and Util.setContext are set before any plug-in call, and the server is stopped only after its
 * request log is printed. Messages to the game collect in UnityPlayer.messages, and waitFor polls
 * that list.
 */
package com.veldatro.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.veldatro.plugins.internetcheck.RGInternetConnectionUtil;
import com.veldatro.plugins.internetcheck.RGInternetTime;
import com.veldatro.plugins.location.RGFuseLocationService;
import com.veldatro.plugins.obbdownloader.OBBHelper;
import com.veldatro.plugins.pushnotification.RGNotificationBuilder;
import com.veldatro.plugins.pushnotification.RGPushNotification;
import com.veldatro.plugins.utilities.Util;
import com.veldatro.security.SecurityUtil;
import com.veldatro.server.PluginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** The game calling the com.veldatro plug-ins (as it does through the engine bridge). */
@RunWith(RobolectricTestRunner.class)
public class VeldatroPluginsExample {

    /**
     * Polls up to 100 times at 50 ms, about five seconds, then returns quietly even if the count
     * was not reached, so later prints may show an incomplete state.
     */
    private static void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 100 && UnityPlayer.messages().size() < count; i++) Thread.sleep(50);
    }

    @Test
    public void gameCallsThePlugins() throws Exception {
        PluginServer server = PluginServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        Util.setContext(activity);

        // A single URL at the server's status/200 path; plain concatenation means server.url()
        // must end with a slash for the path to be correct.
        String config = "{\"urlArray\":[\"" + server.url() + "status/200\"],\"updateIntervalInSec\":5,"
                + "\"updateIntervalInSecIfNotReachable\":2,\"timeOutInSec\":5,\"invalidStatusCodeList\":[404,503]}";
        // The last two arguments name the game object and method that receive connection-status
        // messages.
        RGInternetConnectionUtil.initializeInternetMonitoring(activity, config, "RGInternetManager", "OnInternetConnectionStatusChange");
        RGInternetConnectionUtil.startMonitoringInternetConnection(activity);
        RGInternetTime.getCurrentMillisFromServer("RGInternetManager", "OnServerTime");
        // Four messages in total are awaited from the monitoring and server-time calls together
        // before the status is read.
        waitFor(4);
        System.out.println("isInternetAvailable: " + RGInternetConnectionUtil.isInternetAvailable());
        RGInternetConnectionUtil.stopMonitoringInternetConnection();

        RGFuseLocationService.askForLocationService(activity);
        System.out.println("last location: " + RGFuseLocationService.getUserLastLocation(activity));
        System.out.println("installer: " + SecurityUtil.getInstallerName(activity)
                + ", from store: " + SecurityUtil.isBuildInstalledFromPlayStore(activity)
                + ", build modified: " + SecurityUtil.isBuildModified(activity, false));

        RGPushNotification.registerForGCM(activity, "app1", "game42", server.url());
        // Idling the main looper runs the tasks the registration posted there, so the token read
        // below comes after them.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("push token: '" + RGPushNotification.getPushNotificationToken(activity) + "' (this host has no Play services)");
        RGPushNotification.setIsGameInBackground(activity, true);
        // Schedules the notification one minute after the current time.
        RGNotificationBuilder.rescheduleLocalNotification(activity,
                "{\"message\":\"Your energy is full\",\"category\":\"general\"}", System.currentTimeMillis() + 60000, 1);
        System.out.println("next night slot: " + new Date(RGPushNotification.getTimeToRescheduledNightNotification(activity, System.currentTimeMillis())));
        System.out.println("saved push payloads: " + RGPushNotification.getSavedPushPayloadData(activity));
        System.out.println("expansion file download required: " + OBBHelper.isOBBDownloadRequired(activity));
        System.out.println("server received: " + server.requests());
        server.stop();
    }
}
