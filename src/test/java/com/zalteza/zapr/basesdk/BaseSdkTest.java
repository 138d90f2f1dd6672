/*
 * Robolectric tests of the base SDK: the settings download and its failure count, batched upload
 * of debug events, crash capture and its upload on the next start, the alarm receiver, and HTTP
 * request building and error codes. Each test builds the SDK state with ZaprTestSupport.setUp from
 * a context, a flag and a settings string that points at this test's server. It then checks the
 * requests the server recorded, the SharedPreferences files and the rows in the event database. A
 * new server starts before every test and is closed after it, so request lists never carry over
 * between tests.
 */
package com.zalteza.zapr.basesdk;

import static com.zalteza.zapr.ZaprTestSupport.await;
import static com.zalteza.zapr.ZaprTestSupport.settings;
import static com.zalteza.zapr.ZaprTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.zalteza.zapr.ZaprTestSupport;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManager;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManagerModel;
import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.datamodels.Event;
import com.zalteza.zapr.basesdk.event.datamodels.EventDataDBModel;
import com.zalteza.zapr.basesdk.event.eventutils.DatabaseManager;
import com.zalteza.zapr.basesdk.event.eventutils.EventAlarmReceiver;
import com.zalteza.zapr.basesdk.event.eventutils.EventsUncaughtExceptionHandler;
import com.zalteza.zapr.basesdk.net.GenericHttpRequest;
import com.zalteza.zapr.basesdk.net.GenericHttpResponse;
import com.zalteza.zapr.basesdk.net.NetworkRequestWorker;
import com.zalteza.zapr.standin.ZaprStandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BaseSdkTest {
    /**
     * The Robolectric application context; every SharedPreferences file and DatabaseManager the
     * assertions read is opened through it.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ZaprStandInServer server;

    @Before
    public void start() throws Exception {
        server = ZaprStandInServer.start();
    }

    @After
    public void stop() {
        // The order matters: outstanding work is settled before shared SDK state is reset and the
        // server closed, so nothing this test started runs against the next test's state.
        settle();
        ZaprTestSupport.reset();
        server.close();
    }

    private SharedPreferences prefs(String name) {
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Counts rows of type "debug" that getNonUploadedRecords returns with 0 as its first argument;
     * tests use it to tell whether uploaded rows were deleted or kept.
     */
    private int debugRows() {
        return new DatabaseManager(ctx).getNonUploadedRecords(0, "debug").size();
    }

    @Test
    public void settingsDownloadStoresModelAndLongTtl() {
        ZaprTestSupport.setUp(ctx, true, settings(server, "/settings?unit=unit-1", "/debug"));
        // Dropping the stored ttl makes the settings count as stale, so the first getAdsSettings
        // call must download them.
        prefs("SettingsManager").edit().remove("ttl").commit();
        BaseSettingsManager manager = BaseSettingsManager.getInstance(ctx);
        manager.getAdsSettings();
        // A positive ttl is the sign that the download finished and was stored.
        await(() -> prefs("SettingsManager").getLong("ttl", 0) > 0);

        ZaprStandInServer.Request request = server.requests("/settings").get(0);
        assertEquals("unit-1", request.query.get("unit"));
        assertEquals(ctx.getPackageName(), request.query.get("bundle"));
        assertEquals("test-ifa", request.query.get("ifa"));
        assertEquals("3.2.1", request.query.get("sdkVer"));
        // These values depend on the emulated device, so the test only checks that they are
        // present.
        for (String key : new String[]{"model", "osVer", "country"}) {
            assertTrue(key, request.query.containsKey(key));
        }
        // 30 days: the TTL lies in the future (no int overflow), so no second download happens.
        assertTrue(prefs("SettingsManager").getLong("ttl", 0) > System.currentTimeMillis() + 29L * 24 * 3600 * 1000);
        // This second call runs after the ttl was stored; together with the single recorded
        // request it shows the cached model is used instead of a new download.
        BaseSettingsManagerModel model = manager.getAdsSettings();
        settle();
        assertEquals(1, server.requests("/settings").size());
        assertEquals(1, model.requestStatus);
        assertEquals(ctx.getPackageName(), model.extraHeaderMap.get("X-App-Bundle"));
        assertEquals("unit-1", model.adUnitsModelList.get(0).id);
        assertEquals(4000, model.adUnitsModelList.get(0).readTimeoutInMs);
        assertEquals(4, model.debugEventsBatchSize);
        // A successful download caches the raw reply under settings_data and resets
        // failed_request_count to 0.
        assertTrue(prefs("SettingsManager").getString("settings_data", "").contains("unit-1"));
        assertEquals(0, prefs("SettingsManager").getInt("failed_request_count", -1));
    }

    @Test
    public void settingsErrorCountsAndAliveGate() {
        // With the flag false, getAdsSettings sends nothing; requests(null) covers every path, so
        // no request of any kind reached the server.
        ZaprTestSupport.setUp(ctx, false, settings(server, "/settings?status=503", "/debug"));
        prefs("SettingsManager").edit().remove("ttl").commit();
        BaseSettingsManager.getInstance(ctx).getAdsSettings();
        settle();
        assertTrue(server.requests(null).isEmpty());

        ZaprTestSupport.setUp(ctx, true, settings(server, "/settings?status=503", "/debug"));
        prefs("SettingsManager").edit().remove("ttl").commit();
        BaseSettingsManager.getInstance(ctx).getAdsSettings();
        // With the flag true, the 503 reply is counted once in failed_request_count.
        await(() -> prefs("SettingsManager").getInt("failed_request_count", 0) == 1);
    }

    @Test
    public void debugEventsUploadInOneBatchAboveThreshold() throws Exception {
        ZaprTestSupport.setUp(ctx, true, settings(server, "/settings", "/debug"));
        EventsManager events = EventsManager.getInstance(ctx);
        // Two debug events are stored as rows but stay below the upload threshold, so nothing is
        // posted yet.
        for (int i = 0; i < 2; i++) events.logEvent(new Event.EventBuilder().setEvent("ads").buildEventForDebug());
        await(() -> debugRows() == 2);
        settle();
        assertTrue(server.requests("/debug").isEmpty());

        // The third event triggers an upload: one post carries all three events plus a common
        // block with the app bundle, the rows are deleted, and a settle shows no second post.
        events.logEvent(new Event.EventBuilder().setEvent("ads").setAction("ad_shown").buildEventForDebug());
        await(() -> server.requests("/debug").size() == 1);
        JSONObject body = new JSONObject(server.requests("/debug").get(0).body);
        assertEquals(ctx.getPackageName(), body.getJSONObject("common").getString("bundle"));
        assertEquals(3, body.getJSONArray("events").length());
        await(() -> debugRows() == 0);
        settle();
        assertEquals(1, server.requests("/debug").size());
    }

    @Test
    public void nonJsonReplyPutsRowsBackToNew() {
        // The debug URL's reply=text makes the collector answer with something that is not JSON.
        ZaprTestSupport.setUp(ctx, true, settings(server, "/settings", "/debug?reply=text"));
        EventsManager events = EventsManager.getInstance(ctx);
        for (int i = 0; i < 3; i++) events.logEvent(new Event.EventBuilder().buildEventForDebug());
        await(() -> !server.requests("/debug").isEmpty());
        settle();
        // After that reply all three rows are still counted as not uploaded, so they stay
        // available for a later attempt.
        assertEquals(3, debugRows());
    }

    @Test
    public void uploadAcceptingNoIdsIsNotResentAtOnce() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        HttpServer collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This collector answers every post with an empty JSON array, which accepts none of the
        // ids, and counts the posts.
        collector.createContext("/debug", ex -> {
            posts.incrementAndGet();
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("[]".getBytes());
            ex.close();
        });
        collector.start();
        try {
            String debugUrl = "http://127.0.0.1:" + collector.getAddress().getPort() + "/debug";
            // The settings keep the main server for everything except the debug URL, which is
            // swapped for the collector's address.
            ZaprTestSupport.setUp(ctx, true, settings(server, "/settings", "/debug").replace(server.url("/debug"), debugUrl));
            DatabaseManager db = new DatabaseManager(ctx);
            // Rows are inserted straight into the database, so the only upload comes from the
            // explicit manageEventDataUpload call.
            for (int i = 0; i < 3; i++) {
                EventDataDBModel row = new EventDataDBModel();
                row.setId("id-" + i);
                row.setEventType("debug");
                row.setEventJSONData("{\"eventId\":\"id-" + i + "\"}");
                db.insertRecord(row);
            }
            EventsManager.getInstance(ctx).manageEventDataUpload("debug", false);
            await(() -> posts.get() > 0);
            settle();
            // Exactly one post and three rows kept: an upload that accepts no ids deletes nothing
            // and does not start another post right away.
            assertEquals(1, posts.get());
            assertEquals(3, debugRows());
        } finally {
            collector.stop(0);
        }
    }

    @Test
    public void crashIsStoredChainedAndUploadedOnNextStart() throws Exception {
        ZaprTestSupport.setUp(ctx, true, settings(server, "/settings", "/debug"));
        List<Throwable> previous = new ArrayList<>();
        // The previous default handler records what reaches it; the assertion on previous shows
        // the SDK handler passes the throwable on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
        RuntimeException boom = new RuntimeException("boom");
        List<Runnable> held = new ArrayList<>();
        // While the handler runs, work it submits through AsyncTask is only collected; the
        // executor is restored before that work runs.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        EventsUncaughtExceptionHandler.getInstance(ctx).uncaughtException(Thread.currentThread(), boom);
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run); // background work the handler started, run after its write

        SharedPreferences debug = prefs("ZAPR_DEBUG_SHARED_PREF");
        assertTrue(debug.getBoolean("isFatal", false));
        assertTrue(debug.getString("exceptions", "").contains("boom"));
        assertEquals(boom, previous.get(0));
        // Also checks that no preference with an empty key was written.
        assertFalse(debug.contains(""));

        // A start with null settings: getting the EventsManager instance is enough to post the
        // stored crash to /crash, then clear isFatal and remove the exceptions text.
        ZaprTestSupport.setUp(ctx, true, null);
        EventsManager.getInstance(ctx);
        await(() -> !debug.getBoolean("isFatal", false));
        JSONObject body = new JSONObject(server.requests("/crash").get(0).body);
        assertTrue(body.getJSONArray("events").getJSONObject(0).getString("msg").contains("boom"));
        assertFalse(debug.contains("exceptions"));
    }

    @Test
    public void alarmReceiverTriggersUploads() {
        ZaprTestSupport.setUp(ctx, true, settings(server, "/settings", "/debug"));
        DatabaseManager db = new DatabaseManager(ctx);
        // Three debug rows with timestamps 0, 1 and 2.
        for (int i = 0; i < 3; i++) {
            EventDataDBModel row = new EventDataDBModel();
            row.setId("id-" + i);
            row.setEventType("debug");
            row.setTimestamp(i);
            row.setEventJSONData("{\"eventId\":\"id-" + i + "\"}");
            db.insertRecord(row);
        }
        // A broadcast without the ACTION_ALARM extra posts nothing.
        ctx.sendBroadcast(new Intent(ctx, EventAlarmReceiver.class));
        settle();
        assertTrue(server.requests("/debug").isEmpty());

        // With the extra set, one post uploads all three rows, and the rows are then deleted.
        ctx.sendBroadcast(new Intent(ctx, EventAlarmReceiver.class)
                .putExtra(EventAlarmReceiver.ACTION_ALARM, EventAlarmReceiver.ACTION_ALARM));
        await(() -> !server.requests("/debug").isEmpty());
        assertEquals(1, server.requests("/debug").size());
        assertEquals(0, debugRows());
    }

    @Test
    public void requestUrlAndWorkerErrors() {
        GenericHttpRequest request = new GenericHttpRequest();
        request.requestBaseUrl = server.url("/imp?status=500");
        request.addRequestQueryParameter("q", "a b");
        request.addRequestQueryParameter("empty", "");
        // Query building traced: the base already holds "?status=500", so "q" is appended as
        // "&q=a+b" with the space encoded as "+", and "empty" is left out because its value is
        // empty.
        assertEquals(server.url("/imp?status=500&q=a+b"), request.getCompleteRequestUrl());

        // A 500 reply is not a success; it gives error 1002 and a message carrying the status.
        GenericHttpResponse response = new NetworkRequestWorker().executeHttpRequest(request);
        assertFalse(response.isRequestSuccessful);
        assertEquals(1002, response.error.errorCode);
        assertTrue(response.error.errorMessage.contains("HTTP Error Code: 500"));

        // An unusable scheme and a null base URL both give error 1009.
        request.requestBaseUrl = "nota://url";
        assertEquals(1009, new NetworkRequestWorker().executeHttpRequest(request).error.errorCode);
        request.requestBaseUrl = null;
        assertEquals(1009, new NetworkRequestWorker().executeHttpRequest(request).error.errorCode);

        GenericHttpRequest noAgent = new GenericHttpRequest();
        noAgent.requestBaseUrl = server.url("/imp");
        // A null User-Agent header must not stop the request; it still succeeds.
        noAgent.addRequestHeader("User-Agent", null);
        assertTrue(new NetworkRequestWorker().executeHttpRequest(noAgent).isRequestSuccessful);
    }
}
