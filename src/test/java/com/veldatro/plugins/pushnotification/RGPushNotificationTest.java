/*
 * Covers push and local notifications: FCM registration and the token report, posting and
 * de-duplicating payloads, alarm-scheduled local notifications, tap handling with acknowledgements
 * sent to the push server, sharing, channels, and the night-time reschedule rules. A local
 * PluginServer receives the plug-in's HTTP calls, and requests() collects the request lines for
 * one script. Payloads are JSON with message and category plus optional pnid, url, canShare,
 * msgToShare, linkToShare and channelName fields. Each posted notification keeps its payload in
 * the "message" extra, which tests parse back with parsePushData. The shadow notification manager
 * records every post, and posted() reads them.
 */
package com.veldatro.plugins.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;
import com.veldatro.plugins.pushnotification.share.RGSocialShareActivity;
import com.veldatro.plugins.utilities.DeviceUtility;
import com.veldatro.plugins.utilities.Util;
import com.veldatro.server.PluginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RGPushNotificationTest {
    private PluginServer server;
    private Application app;
    private NotificationManager nm;

    /** A device with Play services, so that registration takes the FCM path. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = PluginServer.start();
        app = RuntimeEnvironment.getApplication();
        Util.setContext(app);
        nm = app.getSystemService(NotificationManager.class);
        UnityPlayer.clearMessages();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<String> requests(String script) throws InterruptedException {
        // Waits up to 100 × 20 ms = 2 s for the first matching request, then 200 ms more so that
        // any duplicate also arrives before the requests are counted.
        for (int i = 0; i < 100 && server.requests().stream().noneMatch(r -> r.contains(script)); i++) Thread.sleep(20);
        Thread.sleep(200);
        return server.requests().stream().filter(r -> r.contains(script)).collect(Collectors.toList());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> posted() {
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    @Config(shadows = ShadowPlayServicesPresent.class)
    public void registrationSendsTheTokenOnceToServerAndGame() throws Exception {
        // Registration gets an app id, a game id and the server's base URL; the idle lets the work
        // it posts to the main thread finish before the token is read.
        RGPushNotification.registerForGCM(app, "app1", "game42", server.url());
        idle();
        String token = RGPushNotification.getPushNotificationToken(app);
        assertTrue(token.startsWith("fcm-"));
        List<String> sent = requests("enterDetailsAndroid1.0.php");
        assertEquals(1, sent.size());
        // Exactly one request and one game message, both carrying the same token, show that the
        // token is sent once to each side; the query must carry reg=<token> and end with
        // gid=game42.
        assertTrue(sent.get(0), sent.get(0).contains("&reg=" + token + "&") && sent.get(0).endsWith("&gid=game42"));
        assertEquals("[RGPluginManager.OnPushNotificationRegistration(" + token + ")]", UnityPlayer.messages().toString());
    }

    @Test
    public void showPostsOnceAndOnlyValidPayloads() {
        RGPushNotification.showNotification(app, "{\"message\":\"hi\",\"category\":\"general\"}", false);
        assertEquals(1, posted().size());
        PushNotificationData shown = PushNotificationData.parsePushData(posted().get(0).extras.getString("message"));
        assertEquals("hi", shown.message);
        assertEquals("general", shown.category);

        // The test expects neither of these to post: "HI" repeats the message already shown apart
        // from case, and a url-category payload arrives with no url field.
        RGPushNotification.showNotification(app, "{\"message\":\"HI\",\"category\":\"general\"}", false);
        RGPushNotification.showNotification(app, "{\"message\":\"go\",\"category\":\"url\"}", false);
        assertEquals(1, posted().size());
        assertEquals(1, RGPushNotification.getNotificationCount(app));
        // Reading the count twice gives the same value, so reading does not reset it.
        assertEquals(1, RGPushNotification.getNotificationCount(app));

        // a share payload without a text to share is still shown and kept
        RGPushNotification.showNotification(app, "{\"message\":\"share me\",\"category\":\"general\",\"canShare\":true}", false);
        assertEquals(2, posted().size());
        String saved = RGPushNotification.getSavedPushPayloadData(app);
        assertTrue(saved, saved.contains("\"message\":\"hi\"") && saved.contains("\"message\":\"share me\""));
        // Reading the saved payloads clears them, so the second read returns an empty array.
        assertEquals("[]", RGPushNotification.getSavedPushPayloadData(app));
    }

    @Test
    public void scheduledNotificationPostsOnlyWhenEnabledAndInBackground() {
        long at = System.currentTimeMillis() + 60_000;
        RGNotificationBuilder.rescheduleLocalNotification(app, "{\"message\":\"come back\",\"category\":\"general\"}", at, 7);
        // The alarm is expected as RTC_WAKEUP at exactly the requested time, and its PendingIntent
        // targets RGLocalNotificationReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(at, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RGLocalNotificationReceiver.class.getName(), fired.getComponent().getClassName());

        // Delivering the alarm in the foreground, then with notifications disabled, posts nothing;
        // only the background-and-enabled case posts, and the result is flagged as a local
        // notification.
        RGPushNotification.setIsGameInBackground(app, false);
        new RGLocalNotificationReceiver().onReceive(app, fired);
        RGPushNotification.setIsGameInBackground(app, true);
        RGPushNotification.setPushNotificationState(app, false);
        new RGLocalNotificationReceiver().onReceive(app, fired);
        assertEquals(0, posted().size());
        RGPushNotification.setPushNotificationState(app, true);
        new RGLocalNotificationReceiver().onReceive(app, fired);
        assertEquals(1, posted().size());
        assertTrue(PushNotificationData.parsePushData(posted().get(0).extras.getString("message")).isLocalNotification);
    }

    @Test
    public void tapOpensTheTargetAcknowledgesRemoteOnesAndClearsTheTray() throws Exception {
        // These shared preferences supply the base URL and game id for the acknowledgement
        // request.
        Util.putStringInSharedPref(app, "rg_push_url", server.url());
        Util.putStringInSharedPref(app, "rg_game_id", "game42");
        RGPushNotification.showNotification(app, "{\"message\":\"offer\",\"category\":\"url\",\"url\":\"https://example.com/offer\",\"pnid\":5}", false);
        // Sending the content intent plays the part of a user tap.
        posted().get(0).contentIntent.send();
        idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/offer", view.getDataString());
        List<String> acks = requests("enterNotifyPushAndroid1.0.php");
        assertEquals(1, acks.size());
        // pid comes from the payload's pnid, with flag=1 and the game id last; the imi value is
        // not checked.
        assertTrue(acks.get(0), acks.get(0).matches("GET /enterNotifyPushAndroid1\\.0\\.php\\?imi=.*&pid=5&flag=1&gid=game42"));
        assertTrue(RGPushNotification.getSavedPushPayloadData(app).contains("\"isOpenedFromPush\":true"));
        // A tap clears both the tray and the stored count.
        assertEquals(0, nm.getActiveNotifications().length);
        assertEquals(0, RGPushNotification.getNotificationCount(app));

        // a local one through the transparent activity: the game's launch intent, no acknowledgement
        ComponentName game = new ComponentName(app, "com.example.game.GameActivity");
        // Registering a launcher activity lets the package's launch intent resolve, which a local
        // notification's tap opens.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        Intent local = new Intent(app, TransparentActivity.class)
                .putExtra("message", "{\"message\":\"daily\",\"pnid\":7,\"isLocalNotification\":true}");
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class, local).create().get();
        // TransparentActivity finishes during create after starting the game, and the
        // acknowledgement count staying at 1 shows that the local notification sent none.
        assertTrue(activity.isFinishing());
        assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(1, requests("enterNotifyPushAndroid1.0.php").size());
    }

    @Test
    public void swipedAwayMessageIsDeletedPastSavedEntriesWithoutAMessage() {
        SharedPreferences saved = app.getSharedPreferences("rg_notification_msg_data_for_plugins", Context.MODE_PRIVATE);
        // Entry "1" has no message field; deleting by message must skip it without failing and
        // remove only entry "2".
        saved.edit().putString("1", "{\"category\":\"general\"}").putString("2", "{\"message\":\"hi\"}").commit();
        RGPushNotification.deleteNotificationMessageFromPref(app, "hi");
        assertFalse(saved.contains("2"));
        assertTrue(saved.contains("1"));
    }

    @Test
    public void localAndRemoteNotificationsPostOnThePayloadsChannel() {
        RGPushNotification.showNotification(app, "{\"message\":\"a\",\"category\":\"general\",\"channelName\":\"Offers\"}", true);
        RGPushNotification.showNotification(app, "{\"message\":\"b\",\"category\":\"general\"}", false);
        // Channel ids are the payload's channelName, or "VeldaTro" when none is given, followed by
        // "_" and the package name; the loop checks that each channel was created.
        assertEquals("Offers_" + app.getPackageName(), posted().get(0).getChannelId());
        assertEquals("VeldaTro_" + app.getPackageName(), posted().get(1).getChannelId());
        for (Notification n : posted()) assertEquals(n.getChannelId(), nm.getNotificationChannel(n.getChannelId()).getId());
    }

    @Test
    public void tappingAnOlderNotificationAcknowledgesThatOne() throws Exception {
        Util.putStringInSharedPref(app, "rg_push_url", server.url());
        RGPushNotification.showNotification(app, "{\"message\":\"first\",\"category\":\"general\",\"pnid\":17}", false);
        RGPushNotification.showNotification(app, "{\"message\":\"second\",\"category\":\"general\",\"pnid\":18}", false);
        // Taps the older notification, found by the pnid in its extras; the acknowledgement and
        // the saved opened flag must name 17, not the newer 18.
        for (Notification n : posted()) if (n.extras.getString("message").contains("\"pnid\":17")) n.contentIntent.send();
        idle();
        List<String> acks = requests("enterNotifyPushAndroid1.0.php");
        assertEquals(1, acks.size());
        assertTrue(acks.get(0), acks.get(0).contains("&pid=17&"));
        assertTrue(RGPushNotification.getSavedPushPayloadData(app).matches(".*\"pnid\":17,[^}]*\"isOpenedFromPush\":true.*"));
    }

    @Test
    public void shareWithoutExternalStorageSharesTextAndLink() {
        // With external storage removed, sharing falls back to a text made of msgToShare, a space
        // and the link.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        String link = server.url() + "promo.png";
        RGPushNotification.showNotification(app, "{\"message\":\"m\",\"category\":\"general\",\"canShare\":true,\"msgToShare\":\"look\",\"linkToShare\":\"" + link + "\"}", false);
        // The first action on the notification carries the share intent.
        Intent tapped = shadowOf(posted().get(0).actions[0].actionIntent).getSavedIntent();
        try {
            Robolectric.buildActivity(RGSocialShareActivity.class, tapped).create();
        } finally {
            // Deletes any image the share activity saved under the app's name, so none is left
            // after the test even if the build throws.
            new File(File.separator + DeviceUtility.getApplicationName(app) + ".png").delete();
        }
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("look " + link, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void configRulesAndDefaults() {
        assertTrue(RGPushNotification.isNotificationEnabled(app));
        PNConfigData config = RGPushNotification.getNotificationConfigData(app);
        // Defaults apply when nothing is saved: show after hour 6, before hour 22, with a
        // 10-minute gap between rescheduled notifications.
        assertEquals(6, config.shouldAppearAfterInHours);
        assertEquals(22, config.shouldAppearBeforeInHours);
        assertEquals(10, config.rescheduleTimeGapInMinutes);
        // Saving a partial JSON changes only the field it names; the other fields keep their
        // defaults.
        RGPushNotification.saveNotificationConfigData(app, "{\"shouldAppearAfterInHours\":8}");
        assertEquals(8, RGPushNotification.getNotificationConfigData(app).shouldAppearAfterInHours);
        assertEquals(22, RGPushNotification.getNotificationConfigData(app).shouldAppearBeforeInHours);
        RGPushNotification.saveNotificationConfigData(app, "");

        Calendar late = Calendar.getInstance();
        late.set(2024, Calendar.MARCH, 10, 23, 15, 0);
        late.set(Calendar.MILLISECOND, 0);
        Calendar expected = (Calendar) late.clone();
        expected.set(2024, Calendar.MARCH, 11, 6, 0, 0);
        // 23:15 is past hour 22, so the time moves to 06:00 the next morning; each later night
        // time takes another 10-minute step, giving 06:10 on the second call.
        assertEquals(expected.getTimeInMillis(), RGPushNotification.getTimeToRescheduledNightNotification(app, late.getTimeInMillis()));
        expected.set(Calendar.MINUTE, 10);
        assertEquals(expected.getTimeInMillis(), RGPushNotification.getTimeToRescheduledNightNotification(app, late.getTimeInMillis()));

        Calendar early = (Calendar) late.clone();
        early.set(2024, Calendar.MARCH, 11, 3, 40, 0);
        expected.set(Calendar.MINUTE, 20);
        // 03:40 falls before hour 6 and becomes 06:20 on the same morning, the third 10-minute
        // slot.
        assertEquals(expected.getTimeInMillis(), RGPushNotification.getTimeToRescheduledNightNotification(app, early.getTimeInMillis()));

        Calendar noon = (Calendar) late.clone();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // Noon lies inside the allowed hours and comes back unchanged, after which the night count
        // is expected to be 1.
        assertEquals(noon.getTimeInMillis(), RGPushNotification.getTimeToRescheduledNightNotification(app, noon.getTimeInMillis()));
        assertEquals(1, RGPushNotification.getNightNotificationCount(app));
        // Text that is not JSON parses to null rather than throwing.
        assertNull(PushNotificationData.parsePushData("not json"));
        assertFalse(RGPushNotification.isNotificationAlreadyExist(app, "nothing shown"));
    }
}
