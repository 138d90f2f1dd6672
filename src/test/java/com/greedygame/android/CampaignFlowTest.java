/*
 * Runs the campaign SDK end to end against a local campaign server under Robolectric, using the
 * server, activity, recording listener and polling helpers inherited from GreedyGameHost. Most
 * tests set the server's campaign JSON, initialise a fresh SDK for some unit ids and wait for the
 * listener to report an outcome. They then check the recorded events, files under the app's
 * greedygame directory, shared preferences and the request bodies the server received. Some tests
 * reach into the CampaignManager, RefreshManager and Agent singletons directly, taking the
 * campaign lock or advancing the loopers of threads named CountDownTimer to move refresh timers
 * and beacons along.
 */
package com.greedygame.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.greedygame.android.agent.AdOptions;
import com.greedygame.android.agent.Agent;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.RefreshCallback;
import com.greedygame.android.core.campaign.RefreshManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CampaignFlowTest extends GreedyGameHost {

    /**
     * Campaign id that every test without its own campaign_id in the server JSON expects in the
     * available event.
     */
    private static final String CID = "camp-example-game";

    @Test
    public void validCampaignIsDownloadedAndServesPaths() throws Exception {
        // A folder beside the one the campaign will use; the test expects it to be deleted once
        // the campaign is in place.
        File sibling = new File(activity.getFilesDir(), "greedygame/camp-example-v0");
        assertTrue(sibling.mkdirs());
        init("float-1", "native-1");
        // Before any outcome has been reported, a registered unit still gets an empty path.
        assertEquals("", sdk.getPath("float-1"));
        awaitEnd();
        // Exact list: found, then available, with no error or duplicate in between.
        assertEquals(Arrays.asList("found", "available:" + CID), events);
        SharedPreferences prefs = activity.getSharedPreferences("GreedyGameExposed", 0);
        assertEquals(CID, prefs.getString("campaign_id", null));
        // This 'random' value is what later tests pass as the session key to onDownloadError, via
        // getPendingCampaign().getRandom().
        assertFalse(prefs.getString("random", "").isEmpty());
        assertTrue(sdk.isCampaignAvailable());
        // getPath returns a URI string, so Uri.getPath gives the file path; the file must sit
        // directly in greedygame/<campaign id>.
        File file = new File(Uri.parse(sdk.getPath("float-1")).getPath());
        assertTrue(file.getPath(), file.isFile() && file.getParent().endsWith("greedygame/" + CID));
        assertEquals("", sdk.getPath("unknown"));
        await(() -> !sibling.exists());
        // An empty text matches any campaign_available body, so this only checks that the event
        // was posted.
        await(() -> sent("campaign_available", ""));
    }

    @Test
    public void noAdUnitsErrorsOnceAndDropsListener() {
        // Without units, init only reports an error; the second init must add nothing, since the
        // listener is expected to be gone.
        init();
        awaitEvent("error:GreedyGame SDK cannot be initialized without adding AdUnits");
        sdk.init();
        // Runs anything still posted to the main looper before the count, so a late second error
        // would be caught.
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.size());
    }

    @Test
    public void missingMandatoryActivityBuildsNoAgent() throws Exception {
        // Reinstalls this app's package with GGWebActivity filtered out of its activity list, so
        // the manifest check fails.
        PackageManager pm = activity.getPackageManager();
        PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
        List<ActivityInfo> kept = new ArrayList<>();
        for (ActivityInfo a : info.activities) if (!a.name.endsWith("GGWebActivity")) kept.add(a);
        info.activities = kept.toArray(new ActivityInfo[0]);
        shadowOf(pm).installPackage(info);
        init("float-1");
        await(() -> sent("campaign_error", "GGWebActivity,not declared in Game Manifest"));
        assertEquals("", sdk.getPath("float-1"));
        assertFalse(sdk.isCampaignAvailable());
        // No /init request reached the server, so the failure happens before any network work.
        assertEquals(0, server.count("/init"));
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void emptyGameIdErrors() {
        init("float-1");
        // Only the first event is checked, and only by prefix.
        assertTrue(events.get(0).startsWith("error:GreedyGame SDK cannot work without the GameId"));
    }

    @Test
    public void badCampaignsAreUnavailableOnce() {
        // Five campaigns, each expected to end unavailable: an empty campaign id, an asset url
        // that is not a URL, an unknown partner, an sdk partner the default AdOptions leave
        // disabled, and an asset the server does not have.
        String[] campaigns = {
                "{\"campaign_id\":\"\"}",
                "{\"assets\":[{\"type\":\"float\",\"data\":{\"unit_id\":\"float-1\",\"url\":\"no url\"}}]}",
                "{\"partner\":{\"name\":\"other\",\"fill_type\":\"other\"}}",
                "{\"partner\":{\"name\":\"admob\",\"fill_type\":\"sdk\"}}",
                "{\"assets\":[{\"type\":\"float\",\"data\":{\"unit_id\":\"float-1\",\"url\":\"{base}/asset/missing.png\",\"content\":\"x\"}}]}"};
        for (String campaign : campaigns) {
            // Events are cleared per case so the checks below see only this campaign's outcome.
            events.clear();
            server.campaign(campaign);
            init("float-1");
            awaitEnd();
            // An extra idle after the outcome lets a duplicate unavailable show up before
            // counting.
            ShadowLooper.idleMainLooper();
            assertEquals(campaign, "unavailable", events.get(events.size() - 1));
            assertEquals(campaign, 1, Collections.frequency(events, "unavailable"));
        }
        // These reasons come from the partner cases and from the missing asset's 404.
        await(() -> sent("campaign_unavailable", "Partner not enabled for Monetization"));
        await(() -> sent("campaign_unavailable", "HTTP 404"));
    }

    @Test
    public void lateDownloadResultsOfOldSessionsAreIgnored() {
        init("float-1");
        awaitEnd();
        String url = server.url() + "/asset/float-1.png";
        // Results tagged with a session other than the current campaign's must change neither the
        // events nor availability.
        CampaignManager.getInstance().onDownloadError("old-session", url, "late");
        CampaignManager.getInstance().onDownloadSuccess("old-session");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("found", "available:" + CID), events);
        assertTrue(sdk.isCampaignAvailable());
    }

    @Test
    public void heldLockDefersAvailability() {
        // While the lock is held the campaign may be found and its assets fetched, but
        // availability must not be announced.
        CampaignManager.getInstance().takeLock();
        try {
            init("float-1");
            awaitEvent("found");
            await(() -> server.count("/asset/") == 1);
            // Twenty idles give every queued callback a chance to run before asserting that
            // nothing more was reported.
            for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper();
            assertEquals(Collections.singletonList("found"), events);
        } finally {
            CampaignManager.getInstance().releaseLock();
        }
        // Releasing the lock lets the deferred available event through.
        awaitEvent("available:" + CID);
        server.campaign("{\"campaign_id\":\"camp-2\"}");
        events.clear();
        CampaignManager.getInstance().takeLock();
        // Second round: a new campaign detected under the lock, and a download error for its real
        // session.
        CampaignManager.getInstance().startCampaignDetection();
        awaitEvent("found");
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper();
        String session = CampaignManager.getInstance().getPendingCampaign().getRandom();
        CampaignManager.getInstance().onDownloadError(session, server.url() + "/asset/float-1.png", "late");
        ShadowLooper.idleMainLooper();
        // The failure is held back like success was; unavailable arrives only after releaseLock.
        assertFalse(events.contains("unavailable"));
        CampaignManager.getInstance().releaseLock();
        awaitEvent("unavailable");
    }

    @Test
    public void firstPathsFireOneImpressionThenRefreshStopsOldBeacons() throws Exception {
        // One beacon every 1000 ms, repeated up to 100 times, used to see whether beacons stop
        // after a refresh.
        server.campaign("{\"beacons\":[{\"tick\":1000,\"repeat_count\":100,\"url\":[\"{base}/track/long\"]}]}");
        init("float-1", "native-1");
        awaitEnd();
        sdk.getPath("float-1");
        // Gives background requests time to arrive, so a zero count is meaningful.
        Thread.sleep(200);
        assertEquals(0, server.count("/track/imp/"));
        sdk.getPath("native-1");
        sdk.getPath("native-1");
        // The impression fires only after both units have had a path requested, and only once
        // though native-1 is asked twice.
        await(() -> server.count("/track/imp/") == 1 && sent("gg_unit_impression", "\"non_clickable\":\"native-1\""));
        assertEquals(1, server.bodies("/events").stream().filter(b -> b.contains("gg_unit_impression")).count());
        // Refresh stays blocked until the refresh timer has run.
        assertFalse(Agent.getInstance().getRefreshController().canRefresh());
        runRefreshTimers();
        await(() -> Agent.getInstance().getRefreshController().canRefresh());
        // Two seconds of looper time let the 1000 ms beacon fire at least twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> server.count("/track/long") >= 2);
        server.campaign("{\"campaign_id\":\"camp-2\"}");
        sdk.startEventRefresh();
        awaitEvent("available:camp-2");
        int fired = server.count("/track/long");
        // After switching to camp-2, five more seconds must add no hits to the old campaign's
        // beacon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(fired, server.count("/track/long"));
    }

    @Test
    public void refreshesToTheSameAssetUrlsServeEachCampaignsOwnFiles() {
        // All three campaigns use the same asset URLs, so each path must still point into its own
        // campaign folder and exist.
        String[] ids = {"promo-2", "promo-3", "spring-sale-8"};
        for (int i = 0; i < ids.length; i++) {
            server.campaign("{\"campaign_id\":\"" + ids[i] + "\"}");
            if (i == 0) init("float-1");
            else {
                runRefreshTimers();
                await(() -> Agent.getInstance().getRefreshController().canRefresh());
                sdk.startEventRefresh();
            }
            awaitEvent("available:" + ids[i]);
            String path = sdk.getPath("float-1");
            assertTrue(path, path.contains("greedygame/" + ids[i] + "/") && new File(Uri.parse(path).getPath()).isFile());
        }
    }

    @Test
    public void beaconsFollowTheirRulesAndTheActivity() throws Exception {
        // tick fires once after 500 ms; rep repeats twice every 1000 ms with check_tick 100; exp
        // repeats up to five times but expires 1500 ms after start.
        server.campaign("{\"beacons\":[{\"tick\":500,\"url\":[\"{base}/track/tick\"]},"
                + "{\"tick\":1000,\"repeat_count\":2,\"check_tick\":100,\"url\":[\"{base}/track/rep\"]},"
                + "{\"tick\":1000,\"repeat_count\":5,\"expiry\":1500,\"url\":[\"{base}/track/exp\"]}]}");
        init("float-1");
        awaitEnd();
        // 600 ms of looper time, plus a wall-clock pause for requests, must still give no tick
        // hit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(200);
        assertEquals(0, server.count("/track/tick"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> server.count("/track/tick") == 1 && server.count("/track/rep") == 1 && server.count("/track/exp") == 1);
        // Pausing the activity must freeze the repeating beacon even as looper time advances.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Lets exp's 1500 ms expiry pass while paused.
        Thread.sleep(1600); // expiry is wall-clock time
        assertEquals(1, server.count("/track/rep"));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After resume, rep reaches three hits: the first plus its two repeats, and no more after
        // a further wait.
        await(() -> server.count("/track/rep") == 3);
        Thread.sleep(200);
        assertEquals(3, server.count("/track/rep"));
        // exp stays at one hit because its expiry passed during the pause.
        assertEquals(1, server.count("/track/exp"));
        assertEquals(1, server.count("/track/tick"));
    }

    /**
     * Advances by 61 s every looper whose thread is named CountDownTimer, which is past the 60 s
     * minimum refresh time; a looper whose idleFor throws IllegalStateException is skipped so the
     * rest still advance.
     */
    private static void runRefreshTimers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (!looper.getThread().getName().equals("CountDownTimer")) continue;
            try {
                shadowOf(looper).idleFor(Duration.ofSeconds(61));
            } catch (IllegalStateException quitByAnEarlierTest) {
            }
        }
    }

    @Test
    public void refreshIsAllowedAfterUnavailable() {
        server.campaign("{\"campaign_id\":\"\"}");
        init("float-1");
        assertFalse(Agent.getInstance().getRefreshController().canRefresh());
        awaitEnd();
        assertTrue(Agent.getInstance().getRefreshController().canRefresh());
    }

    @Test
    public void refreshTimesUnderAMinuteAreRejected() {
        final List<String> finished = new ArrayList<>();
        RefreshCallback callback = new RefreshCallback() {
            public void onFinish() { finished.add("done"); }
            public void onPause() { }
            public void onResume() { }
        };
        // 59999 ms is just under a minute: even after 61 s of timer time, onFinish must not run.
        RefreshManager.getInstance().scheduleRefresh(59999, callback);
        runRefreshTimers();
        ShadowLooper.idleMainLooper();
        assertTrue(finished.isEmpty());
        // Counts CountDownTimer threads before the accepted schedules, so the later check can see
        // their threads end.
        long threads = liveTimerThreads();
        RefreshManager.getInstance().scheduleRefresh(60000, callback);
        // Scheduling twice must give one onFinish, since the second schedule cancels the first.
        RefreshManager.getInstance().scheduleRefresh(60000, callback);
        runRefreshTimers();
        await(() -> finished.size() == 1);
        // Both timers are cancelled by now, the first by the second schedule, so their threads end.
        await(() -> liveTimerThreads() <= threads);
    }

    /**
     * Counts live threads named CountDownTimer across the whole JVM, including ones left from
     * other tests.
     */
    private static long liveTimerThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("CountDownTimer")).count();
    }

    @Test
    public void crashesAreUploaded() {
        init("float-1");
        awaitEnd();
        // A throwable with true must produce an upload; an empty string with false is not expected
        // to, so exactly one /crash body is awaited.
        sdk.sendCrash(new IllegalStateException("boom"), true);
        sdk.sendCrash("", false);
        await(() -> server.count("/crash") == 1);
        String body = server.bodies("/crash").get(0);
        // The body must carry the exception's class and message and be marked as coming from the
        // agent.
        assertTrue(body, body.contains("IllegalStateException: boom") && body.contains("\"source\":\"agent\""));
    }
}
