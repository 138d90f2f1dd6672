/*
 * Robolectric tests for the SDK's core pieces that work without an ad screen: equality and hashing
 * of ad configs, encoding of callback parameters, counting of tracked events, sessions saved
 * across simulated restarts, file downloads, shared requests for the network list, and the logger.
 * Each test gets the stub server from TellalinTestSupport.setUp and passes it back in tearDown.
 * The stub server records what the SDK sent, and tests read that record through requests(name).
 * Listener callbacks append their results to plain lists, and await polls until the expected entry
 * appears.
 */
package com.tellalin.sdk;

import static com.tellalin.TellalinTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.tellalin.TellalinTestSupport;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.net.DownloadFileTask;
import com.tellalin.sdk.net.GetAdNetworksTask;
import com.tellalin.sdk.session.NetworkTrackerEvents;
import com.tellalin.sdk.session.SessionData;
import com.tellalin.sdk.session.SessionManager;
import com.tellalin.stub.TellalinAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric supplies working Android classes such as Context and Activity on a plain JVM, so the
 * SDK code runs here unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class TellalinCoreTest {
    /**
     * The stub server answers the SDK's HTTP calls, and its requests(name) log lets a test count
     * and inspect each kind of call.
     */
    private TellalinAdServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TellalinTestSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Hands back the same server that setUp created, so each setUp is paired with exactly one
        // tearDown.
        TellalinTestSupport.tearDown(server);
    }

    @Test
    public void adConfigsAreEqualOnlyWhenAllKeyFieldsMatch() {
        AdConfig a = AdConfig.createWith("s", true, AdFormat.VIDEO);
        // cloneConfig gives a copy that is equal to the original and has the same hash code, which
        // is the baseline for the steps below.
        AdConfig b = a.cloneConfig();
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.igaType = 2; // same hash code, different field
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, b);
        // The two keys hash alike but are not equal, so the HashMap keeps both entries and its
        // size is 2, not 1.
        Map<AdConfig, String> map = new HashMap<>();
        map.put(a, "a");
        map.put(b, "b");
        assertEquals(2, map.size());
        // The boolean argument of createWith also takes part in equality, so flipping only that
        // argument gives an unequal config.
        assertNotEquals(a, AdConfig.createWith("s", false, AdFormat.VIDEO));
    }

    @Test
    public void callbackExtraParamsAreEncodedInMapOrderAndEmptyKeepsThem() {
        AdManager m = AdManager.getInstance();
        Map<String, String> p = new LinkedHashMap<>();
        p.put("b", "x y");
        p.put("a", "1&2");
        m.setCallbackExtraParams(p);
        // Pairs come out in the LinkedHashMap's insertion order, b before a, and form-encoded: the
        // space becomes + and & becomes %26, so a value cannot split the pair separator.
        assertEquals("b=x+y&a=1%262", m.getCallbackExtraParams());
        m.setCallbackExtraParams(Collections.emptyMap());
        m.setCallbackExtraParams(null);
        // Neither the empty map nor null replaced the earlier string, so the first encoded value
        // survives both calls.
        assertEquals("b=x+y&a=1%262", m.getCallbackExtraParams());
    }

    @Test
    public void trackEventCountsPerNetworkAndEvent() {
        SessionData s = new SessionData();
        // Network 5 with the same event twice merges into one entry with count 2, and a different
        // event for the same network adds a second entry with count 1. The indexes 0 and 1 show
        // that entries keep their first-seen order.
        s.trackEvent(5, NetworkTrackerEvents.MEDIATION_NETWORK_DISPLAYED);
        s.trackEvent(5, NetworkTrackerEvents.MEDIATION_NETWORK_DISPLAYED);
        s.trackEvent(5, NetworkTrackerEvents.MEDIATION_NETWORK_DEFAULTED);
        assertEquals(2, s.getEvents().size());
        assertEquals(2, s.getEvents().get(0).getCount());
        assertEquals(1, s.getEvents().get(1).getCount());
    }

    @Test
    public void sessionIsSavedReloadedAndACorruptFileGivesANewOne() throws Exception {
        File file = context.getFileStreamPath("savedTellalinSession");
        // Starting a session writes it to savedTellalinSession in the app's files dir.
        SessionManager.start(context);
        String first = SessionManager.getSessionId().toString();
        assertTrue(file.exists());

        TellalinTestSupport.setUp().stop(); // fresh statics, as after a restart
        SessionManager.start(context);
        // After the restart, the saved session is read back and the new one is added after it, so
        // there are two sessions and the older one comes first.
        assertEquals(2, sessions().size());
        assertEquals(first, sessions().get(0).getSessionId().toString());

        // Overwrites the saved file with bytes that do not form a session, to check how loading
        // recovers.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a session".getBytes());
        }
        TellalinTestSupport.setUp().stop();
        SessionManager.start(context);
        // The unreadable file is dropped without an exception, and only the session started just
        // now remains.
        assertEquals(1, sessions().size());
        assertEquals(SessionManager.getSessionId(), sessions().get(0).getSessionId());
    }

    @SuppressWarnings("unchecked")
    private static List<SessionData> sessions() throws Exception {
        Object holder = TellalinTestSupport.get(SessionManager.class, "sessionDetails");
        return (List<SessionData>) holder.getClass().getMethod("getSessions").invoke(holder);
    }

    /** Runs one download: ["progress" if any was reported, then "ok <path>" or "failed <error>"]. */
    private List<String> download(String path, String file) throws Exception {
        List<String> out = new ArrayList<>();
        // The URL is resolved against the stub server, and the file is saved under the dl folder
        // of the app's files dir, as the File checks in the test show.
        new DownloadFileTask(context, server.baseUrl() + path, file, "dl", new DownloadFileTask.DownloadListener() {
            public void onProgress(double progress) {
                out.add("progress");
            }

            public void onSuccess(Object result) {
                out.add("ok " + result);
            }

            public void onFailure(Object error) {
                out.add("failed " + error);
            }
        }).start();
        // Progress reports may come first, so the wait ends on the first entry that is not
        // progress, which is the outcome.
        await(() -> out.stream().anyMatch(s -> !s.equals("progress")));
        // Collapses repeated progress reports into one. For example, [progress, progress, ok x] is
        // cut from index 1 to give [progress, ok x]. With no progress, indexOf returns -1, so the
        // whole list is kept from index 0.
        return out.subList(out.indexOf("progress") == 0 ? out.lastIndexOf("progress") : 0, out.size());
    }

    @Test
    public void downloadsSaveFollowRedirectsFailOn404AndReuseAFileOfTheSameLength() throws Exception {
        List<String> ok = download("media/a.mp4", "a.mp4");
        File a = new File(context.getFilesDir(), "dl/a.mp4");
        // A fresh download reports progress and then success with the absolute saved path, and the
        // file holds the server's full MEDIA_SIZE bytes.
        assertEquals(Arrays.asList("progress", "ok " + a.getAbsolutePath()), ok);
        assertEquals(TellalinAdServer.MEDIA_SIZE, a.length());

        // A 404 gives ERROR_SERVER with no progress, and no partial file is left behind.
        assertEquals(Arrays.asList("failed ERROR_SERVER"), download("media/missing.mp4", "m.mp4"));
        assertFalse(new File(context.getFilesDir(), "dl/m.mp4").exists());

        // After the redirect, the file still lands under the requested name b.mp4. get(1) skips
        // the progress entry at index 0.
        assertEquals("ok " + new File(context.getFilesDir(), "dl/b.mp4").getAbsolutePath(),
                download("redirect/b.mp4", "b.mp4").get(1));

        // A local file of the same length, filled with 7s, is kept as it is: the result is success
        // with no progress, and the first byte is still 7.
        byte[] marker = new byte[TellalinAdServer.MEDIA_SIZE];
        Arrays.fill(marker, (byte) 7);
        Files.write(a.toPath(), marker);
        assertEquals(Arrays.asList("ok " + a.getAbsolutePath()), download("media/a.mp4", "a.mp4"));
        assertEquals(7, Files.readAllBytes(a.toPath())[0]);
    }

    @Test
    public void networkListRequestsInFlightAreShared() throws Exception {
        List<Object> results = new ArrayList<>();
        // Both subscriptions use the same app and key and are made before any reply arrives.
        for (int i = 0; i < 2; i++) {
            GetAdNetworksTask.subscribe(context, "app1", "key1", new GetAdNetworksTask.AdNetworksListener() {
                public void onSuccess(Object networks) {
                    results.add(networks);
                }

                public void onFailure(String error) {
                    results.add(error);
                }
            });
        }
        await(() -> results.size() == 2);
        // Only one AdNetworksV2 request reaches the server, carrying appId as a query parameter.
        assertEquals(1, server.requests("AdNetworksV2").size());
        assertEquals("app1", server.requests("AdNetworksV2").get(0).query.get("appId"));
        assertEquals(3, ((List<AdNetwork>) results.get(0)).size());
        // Both listeners get the very same list object, checked by identity with == rather than
        // equals.
        assertTrue(results.get(0) == results.get(1));
    }

    @Test
    public void aListenerSubscribedFromAResultCallbackGetsAFreshRequest() throws Exception {
        List<Object> results = new ArrayList<>();
        GetAdNetworksTask.AdNetworksListener second = new GetAdNetworksTask.AdNetworksListener() {
            public void onSuccess(Object networks) {
                results.add(networks);
            }

            public void onFailure(String error) {
                results.add(error);
            }
        };
        GetAdNetworksTask.subscribe(context, "app1", "key1", new GetAdNetworksTask.AdNetworksListener() {
            public void onSuccess(Object networks) {
                results.add(networks);
                // A subscription made from inside the first result callback does not join the
                // finished request. It starts a new one, so the server sees two requests.
                GetAdNetworksTask.subscribe(context, "app1", "key1", second);
            }

            public void onFailure(String error) {
                results.add(error);
            }
        });
        await(() -> results.size() == 2);
        assertEquals(2, server.requests("AdNetworksV2").size());
        assertTrue(results.get(1) instanceof List);
    }

    @Test
    public void loggerWritesTimestampPackageAndMessageOnlyWhenOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The config call gives the logger its app id, which forms part of the log file's name.
        AdManager.getInstance().setTellalinConfig("app1", "key1", activity);
        Logger.setShouldLog(context, true);
        Logger.d("hello");
        Logger.setShouldLog(context, false);
        Logger.d("quiet");
        String log = new String(Files.readAllBytes(new File(context.getFilesDir(), "pokktlogs_app1.txt").toPath()));
        // The file must hold only the timestamp digits, the package name and hello, followed by
        // two line breaks. The quiet message logged after turning logging off must not appear.
        assertTrue(log, log.matches("\\d+ com\\.example\\.game hello\\R\\R"));
    }
}
