/*
 * Robolectric tests that drive banner loading through the AdManager singleton against a stub ad
 * server. Each test puts banner containers in a FrameLayout root, loads a screen into them, and
 * then drives the resulting MRAID WebView by hand through its client callbacks and JavaScript
 * interface. A delegate records load and failure callbacks into a shared list. Assertions compare
 * that list and the stub server's "ad" requests counted per screen. Refresh timing is tested by
 * advancing the main looper clock, then waiting briefly in real time so a refresh request can
 * reach the server.
 */
package com.tellalin.sdk.banners;

import static com.tellalin.TellalinTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tellalin.TellalinAds;
import com.tellalin.TellalinTestSupport;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.stub.TellalinAdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TellalinBannerTest {
    private TellalinAdServer server;
    private Activity activity;
    private FrameLayout root;
    /**
     * Holds the delegate's callbacks in arrival order as "loaded <screen>" or "failed <screen>
     * <error>"; clicks and state changes are not recorded, so tests can compare exact sequences.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TellalinTestSupport.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        // Sets the app id and key on the singleton before any banner in the tests is loaded.
        AdManager.getInstance().setTellalinConfig("app1", "key1", activity);
        AdManager.getInstance().setBannerAdDelegate(new TellalinAds.Banner.BannerAdDelegate() {
            public void bannerLoaded(String s) {
                calls.add("loaded " + s);
            }

            public void bannerLoadFailed(String s, String error) {
                calls.add("failed " + s + " " + error);
            }

            public void bannerClicked(String s) {
            }

            public void bannerStateChanged(String s, String state) {
            }
        });
    }

    @After
    public void tearDown() {
        TellalinTestSupport.tearDown(server);
    }

    /** A 300x50 container at the given top. */
    private TellalinBannerView container(int top) {
        TellalinBannerView view = new TellalinBannerView(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(300, 50);
        lp.topMargin = top;
        root.addView(view, lp);
        // Idling runs the posted attach and layout work, so the container has its position before
        // a load. Positions matter for overlap: container(0) spans 0–50 and container(20) spans
        // 20–70, so they overlap, while container(100) spans 100–150 and does not.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private int adRequests(String screen) {
        // Counts every "ad" request whose screen query equals the given screen; a request without
        // that parameter never matches.
        return (int) server.requests("ad").stream().filter(r -> screen.equals(r.query.get("screen"))).count();
    }

    /** Loads and waits for the ad request's outcome: an MRAID child or a failure. */
    private void load(String screen, TellalinBannerView view, int requests) throws Exception {
        AdManager.getInstance().loadBanner(screen, view);
        // The request count is cumulative per screen, so a second load into the same screen waits
        // for 2. The wait ends at either outcome, so the caller must check which one happened.
        await(() -> adRequests(screen) >= requests && (view.getChildCount() > 0 || calls.stream().anyMatch(c -> c.startsWith("failed " + screen))));
    }

    private static WebView webView(TellalinBannerView view) {
        // Assumes the first child is the MRAID layout; if the load failed, the cast throws.
        return ((TellalinMRAIDViewLayout) view.getChildAt(0)).getWebView();
    }

    private static void pageFinished(TellalinBannerView view) {
        WebView w = webView(view);
        // Robolectric does not run page loads, so the client's onPageFinished is called directly
        // with the URL the WebView was last asked to load, and posted work is then drained.
        shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void creativeCalls(TellalinBannerView view, String name) throws Exception {
        Object js = shadowOf(webView(view)).getJavascriptInterface(TellalinMRAIDViewLayout.JS_NAME);
        // Calls a no-argument method of the object registered under JS_NAME by reflection, the way
        // the creative's script would. setAccessible lets this work even when the method is not
        // public.
        Method m = js.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(js);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on, then gives a refresh's ad request time to arrive. */
    private static void idleFor(int seconds) throws Exception {
        // Runs the looper tasks due within the given time, sleeps 300 ms of real time so a refresh
        // request can reach the server, then runs any callbacks posted in response.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadShowsCreativeAndReportsLoadedWhenPageFinished() throws Exception {
        TellalinBannerView view = container(0);
        load("home", view, 1);
        assertTrue(view.getChildAt(0) instanceof TellalinMRAIDViewLayout);
        assertEquals(server.baseUrl() + "creative?screen=home", shadowOf(webView(view)).getLastLoadedUrl());
        // Showing the creative alone does not count as loaded; the delegate hears nothing until
        // the page finishes.
        assertTrue(calls.isEmpty());
        pageFinished(view);
        assertEquals(List.of("loaded home"), calls);
    }

    @Test
    public void overlappingRegisteredContainerAndPageErrorFail() throws Exception {
        TellalinBannerView a = container(0);
        load("home", a, 1);
        // Container a already holds a unit, so loading into it again fails, and the shop container
        // at top 20 overlaps a. Both failures carry an error that begins with the overlap message.
        AdManager.getInstance().loadBanner("home", a);
        AdManager.getInstance().loadBanner("shop", container(20));
        await(() -> calls.size() == 2);
        assertTrue(calls.get(0), calls.get(0).startsWith("failed home banner container overlapping"));
        assertTrue(calls.get(1), calls.get(1).startsWith("failed shop banner container overlapping"));
        // A second container of the same screen: the page error of one is reported once.
        TellalinBannerView c = container(100);
        // This container spans 100–150, clear of both others, so it loads and makes the second
        // "home" request.
        load("home", c, 2);
        WebView w = webView(a);
        shadowOf(w).getWebViewClient().onReceivedError(w, -2, "host lookup", "x");
        assertEquals(List.of("failed home host lookup"), calls.subList(2, calls.size()));
    }

    /**
     * Once an error is reported, a later onPageFinished must not add a "loaded" entry.
     */
    @Test
    public void pageFinishedAfterAPageErrorIsNotReportedAsLoaded() throws Exception {
        TellalinBannerView view = container(0);
        load("home", view, 1);
        WebView w = webView(view);
        shadowOf(w).getWebViewClient().onReceivedError(w, -2, "host lookup", "x");
        pageFinished(view);
        assertEquals(List.of("failed home host lookup"), calls);
    }

    @Test
    public void refreshAt60sWithoutCampaignNeverAtMinus1000AndHeldWhileExpanded() throws Exception {
        load("nofill_a", container(0), 1);
        load("norefresh_b", container(100), 1);
        TellalinBannerView c = container(200);
        load("c", c, 1);
        pageFinished(c);
        // The expand call through the JavaScript interface puts c into its expanded state, which
        // must hold back c's refresh.
        creativeCalls(c, "expand");
        idleFor(59);
        // At 59 s no unit has refreshed yet; each screen still has exactly one request.
        assertEquals(List.of(1, 1, 1), List.of(adRequests("nofill_a"), adRequests("norefresh_b"), adRequests("c")));
        idleFor(1);
        await(() -> adRequests("nofill_a") == 2);
        // Closing ends the hold; c's refresh request follows within the next 30 s.
        creativeCalls(c, "close");
        idleFor(30);
        await(() -> adRequests("c") == 2);
        idleFor(300);
        assertEquals(1, adRequests("norefresh_b"));
    }

    @Test
    public void destroyContainerRemovesUnit() throws Exception {
        TellalinBannerView view = container(0);
        load("home", view, 1);
        // Destroying the unit removes its child at once.
        TellalinAds.destroyBanner(view);
        assertEquals(0, view.getChildCount());
        // A full minute passes without a refresh request for the destroyed unit.
        idleFor(60);
        assertEquals(1, adRequests("home"));
        // The same container can take a new unit without an overlap or registration failure. No
        // "loaded" entry is expected because the page is never finished.
        load("home", view, 2);
        assertTrue(calls.toString(), calls.isEmpty());
    }

    @Test
    public void feedbackPostsMessageWithOfferIdAndSource0() throws Exception {
        TellalinBannerView view = container(0);
        load("fb", view, 1);
        pageFinished(view);
        TellalinMRAIDViewLayout layout = (TellalinMRAIDViewLayout) view.getChildAt(0);
        // The info button shows the feedback popup. As used here, child 0 of the popup is the text
        // field and child 2 is the send button.
        layout.getImgBtnTriggerInfoPopUp().performClick();
        ViewGroup popup = (ViewGroup) layout.getTellalinInfoPopupView();
        assertEquals(View.VISIBLE, popup.getVisibility());
        ((EditText) popup.getChildAt(0)).setText("too loud");
        popup.getChildAt(2).performClick();
        // With 0 seconds, this only drains posted work and waits 300 ms, long enough for a
        // feedback request to arrive if one were sent.
        idleFor(0);
        assertEquals("no advertising id: nothing sent", 0, server.requests("feedback").size());
        TellalinStorage.getStore(activity).setAdId("ad-1");
        popup.getChildAt(2).performClick();
        await(() -> server.requests("feedback").size() == 1);
        JSONObject body = new JSONObject(server.requests("feedback").get(0).body);
        // The posted body carries the typed text, the campaign's offer id and the source "0".
        assertEquals("too loud offer-fb 0", body.getString("message") + " " + body.getString("offerId") + " " + body.getString("source"));
        // The banner is torn down and the unit reloads at once.
        await(() -> adRequests("fb") == 2);
    }

    @Test
    public void flowLayoutWrapsChildrenOntoRows() {
        TellalinBannerView view = new TellalinBannerView(activity);
        // Each child measures to a fixed width and height, given here as {width, height}.
        int[][] sizes = {{100, 20}, {100, 30}, {50, 10}, {100, 20}, {150, 10}};
        for (int[] s : sizes) {
            view.addView(new View(activity) {
                @Override
                protected void onMeasure(int w, int h) {
                    setMeasuredDimension(s[0], s[1]);
                }
            });
        }
        view.getChildAt(2).setVisibility(View.GONE);
        // The exact 300 px width decides the wrapping: 100 + 100 + 100 fills the row, and child 4
        // at 150 px no longer fits.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 100);
        // Three children fill the first row exactly; the GONE one is skipped; the last wraps.
        int[][] expected = {{0, 0}, {100, 0}, null, {200, 0}, {0, 30}};
        for (int i = 0; i < sizes.length; i++) {
            if (expected[i] == null) continue;
            View c = view.getChildAt(i);
            assertEquals("child " + i, expected[i][0] + "," + expected[i][1], c.getLeft() + "," + c.getTop());
        }
    }
}
