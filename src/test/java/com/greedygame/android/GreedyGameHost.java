/*
 * Base for the campaign tests. Before each test it starts a CampaignServer, points the SDK's base
 * URL system property at it and builds a plain activity; after each test it stops the server. The
 * host itself is the CampaignStateListener: each callback becomes one string in events, such as
 * "found" or "available:<id>", which tests and the await helpers match.
 */
package com.greedygame.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.greedygame.android.agent.AdOptions;
import com.greedygame.android.agent.GreedyGameImpl;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.network.NetworkFactory;
import com.greedygame.server.CampaignServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The game's side for the campaign SDK tests: a server, an activity and a listener that records. */
public abstract class GreedyGameHost implements CampaignStateListener {

    protected CampaignServer server;
    protected ActivityController<Activity> controller;
    protected Activity activity;
    protected GreedyGameImpl sdk;
    /**
     * A copy-on-write list lets tests iterate it while callbacks append, without
     * ConcurrentModificationException.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = CampaignServer.start();
        // Must be set before init builds an SDK, so its requests reach this server.
        System.setProperty(NetworkFactory.BASE_URL_PROPERTY, server.url());
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A new SDK for the units, listened to by this host, initialised. */
    protected GreedyGameImpl init(AdOptions options) {
        // Each call builds a new SDK instance; sdk always holds the latest.
        sdk = new GreedyGameImpl(activity, options);
        sdk.setCampaignStateListener(this);
        sdk.init();
        return sdk;
    }

    protected GreedyGameImpl init(String... units) {
        // Units default to engine "unity" version "2021.3".
        return init(new AdOptions(Arrays.asList(units), "unity", "2021.3"));
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void await(BooleanSupplier condition) {
        // Polls every 5 ms, idling the main looper each time so posted callbacks run; fails after
        // 10 s, and an interrupt also fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void awaitEvent(String event) {
        await(() -> events.contains(event));
    }

    protected void awaitEnd() {
        // An outcome is any event starting with "available" or exactly "unavailable"; errors do
        // not count.
        await(() -> events.stream().anyMatch(e -> e.startsWith("available") || e.equals("unavailable")));
    }

    protected boolean sent(String event, String text) {
        // True if some body posted to /events has "event":"<name>" and contains text; an empty
        // text matches any body for that event.
        return server.bodies("/events").stream().anyMatch(b -> b.contains("\"event\":\"" + event + "\"") && b.contains(text));
    }

    @Override
    public void onFound() {
        events.add("found");
    }

    @Override
    public void onUnavailable() {
        events.add("unavailable");
    }

    @Override
    public void onAvailable(String campaignId) {
        events.add("available:" + campaignId);
    }

    @Override
    public void onError(String error) {
        events.add("error:" + error);
    }
}
