/*
 * Drives the interstitial plugin, the banner view and the in-app browser against the local server
 * from ZaprTestSupport.AdTest, reading the game's callbacks as UnityPlayer messages. An
 * interstitial is loaded, then shown in a dialog holding a ZaprWebView. Finishing the page sends
 * one impression and the shown message, and dismissing the dialog sends the closed message.
 * Failures arrive as "code : text", and blocks as "reason|unit". Messages persist until cleared,
 * so a test clears them before waiting again on the same callback.
 */
package com.zalteza.zapr.bannersdk;

import static com.zalteza.zapr.ZaprTestSupport.await;
import static com.zalteza.zapr.ZaprTestSupport.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;
import com.zalteza.zapr.ZaprTestSupport;
import com.zalteza.zapr.basesdk.InAppBrowser;
import com.zalteza.zapr.basesdk.ui.ZaprWebView;
import com.zalteza.zapr.standin.ZaprStandInServer;
import com.zalteza.zapr.unity.banner.ZaprInterstitialPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerSdkTest extends ZaprTestSupport.AdTest {

    /**
     * A depth-first search that returns the first ZaprWebView in child order, or null. Views that
     * are not ViewGroups skip the loop because the instanceof test is part of its condition.
     */
    static ZaprWebView findWebView(View view) {
        if (view instanceof ZaprWebView) return (ZaprWebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ZaprWebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Builds a fresh plugin on each call, points it at the given server path and starts a load for
     * the unit, with callbacks addressed to AdHandler.
     */
    private ZaprInterstitialPlugin load(String path, String unit) {
        ZaprInterstitialPlugin plugin = new ZaprInterstitialPlugin();
        plugin.setAdServerUrl(server.url(path));
        plugin.loadInterstitialAd(activity, unit, "AdHandler");
        return plugin;
    }

    @Test
    public void interstitialLoadShowImpressionAndClose() throws Exception {
        ZaprInterstitialPlugin plugin = new ZaprInterstitialPlugin();
        // The second color replaces the first, and its eight-digit form carries alpha, so the
        // content later shows 0x80FF0000.
        plugin.setBackgroundColor("#FF0000");
        plugin.setBackgroundColor("#80FF0000");
        plugin.setAdServerUrl(server.url("/ad"));
        plugin.loadInterstitialAd(activity, "unit-1", "AdHandler");
        await(() -> message("onZaprInterstitialAdLoaded") != null);

        // The request body names the unit and the format under ext, and marks the first impression
        // with instl 1.
        JSONObject body = new JSONObject(server.requests("/ad").get(0).body);
        assertEquals("unit-1", body.getJSONObject("ext").getString("adunitid"));
        assertEquals("interstitial", body.getJSONObject("ext").getString("adf"));
        assertEquals(1, body.getJSONArray("imp").getJSONObject(0).getInt("instl"));
        assertEquals("application%2Fjson", server.requests("/ad").get(0).headers.get("content-type"));

        plugin.showInterstitialAd();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The background is checked on the first child of the dialog's content frame, which also
        // contains the web view.
        View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0x80FF0000, ((ColorDrawable) content.getBackground()).getColor());
        ZaprWebView webView = findWebView(content);
        // Robolectric loads no page, so the test calls onPageFinished itself to trigger the
        // impression.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, server.url("/ad"));
        await(() -> server.requests("/imp").size() == 1 && message("onZaprInterstitialAdShown") != null);

        dialog.dismiss();
        await(() -> message("onZaprInterstitialAdClosed") != null);
    }

    @Test
    public void destroyClosesShownInterstitial() {
        ZaprInterstitialPlugin plugin = load("/ad", "unit-1");
        await(() -> message("onZaprInterstitialAdLoaded") != null);
        plugin.showInterstitialAd();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Destroying the ad while it is shown dismisses the dialog at once, without the looper
        // running.
        plugin.destroyInterstitialAd();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadAfterDestroyServesNewAd() {
        ZaprInterstitialPlugin plugin = load("/ad", "unit-1");
        await(() -> message("onZaprInterstitialAdLoaded") != null);
        plugin.destroyInterstitialAd();
        // Clearing the messages makes the wait below need a new loaded message. The count of two
        // requests shows that the second ad was fetched rather than reused.
        UnityPlayer.clearMessages();
        plugin.loadInterstitialAd(activity, "unit-1", "AdHandler");
        await(() -> message("onZaprInterstitialAdLoaded") != null);
        assertEquals(2, server.requests("/ad").size());
    }

    @Test
    public void serverErrorBlocksNextLoad() {
        // No cached advertising id: the lookup fails under the test host and the request still goes out.
        activity.getSharedPreferences("zapr_ads_pref", 0).edit().clear().commit();
        ZaprInterstitialPlugin plugin = load("/ad?error=1001", "unit-1");
        await(() -> message("onZaprFailedToLoadInterstitialAd") != null);
        // The server's error reply yields code 1001, and the unit is also reported as blocked with
        // reason 10.
        assertEquals("1001 : No ad for unit unit-1", message("onZaprFailedToLoadInterstitialAd"));
        assertEquals("10|unit-1", message("onZaprAdRequestBlocked"));

        UnityPlayer.clearMessages();
        plugin.loadInterstitialAd(activity, "unit-1", "AdHandler");
        await(() -> message("onZaprAdRequestBlocked") != null);
        // The repeat load is blocked before any request goes out, so the server still holds one.
        // Reason 9 or 10 is accepted.
        assertTrue(message("onZaprAdRequestBlocked").matches("(9|10)\\|unit-1"));
        assertEquals(1, server.requests("/ad").size());
    }

    @Test
    public void networkAndContentErrors() {
        load("/ad?status=500", "unit-1");
        await(() -> message("onZaprFailedToLoadInterstitialAd") != null);
        // HTTP 500 maps to 1002 with block reason 3, a null unit maps to 1004 and a non-JSON reply
        // to 1005. Each comes through the failed-to-load callback.
        assertTrue(message("onZaprFailedToLoadInterstitialAd").startsWith("1002 : Network Error. HTTP Error Code: 500"));
        assertEquals("3|unit-1", message("onZaprAdRequestBlocked"));

        UnityPlayer.clearMessages();
        load("/ad", null);
        await(() -> message("onZaprFailedToLoadInterstitialAd") != null);
        assertTrue(message("onZaprFailedToLoadInterstitialAd").startsWith("1004 : "));

        UnityPlayer.clearMessages();
        load("/ad?reply=text", "unit-1");
        await(() -> message("onZaprFailedToLoadInterstitialAd") != null);
        assertTrue(message("onZaprFailedToLoadInterstitialAd").startsWith("1005 : "));

        UnityPlayer.clearMessages();
        // Empty ad markup still produces a loaded message. The 1011 failure appears only on show,
        // through the same failed-to-load callback.
        ZaprInterstitialPlugin plugin = load("/ad?adm=empty", "unit-1");
        await(() -> message("onZaprInterstitialAdLoaded") != null);
        plugin.showInterstitialAd();
        assertTrue(message("onZaprFailedToLoadInterstitialAd").startsWith("1011 : "));
    }

    @Test
    public void bannerLoadsRefreshClampsAndClickOpensBrowser() {
        // Settings: a log level in another case and the unit's own ad server URL, which wins.
        ZaprTestSupport.setUp(activity, false, "{\"logLevel\":\"Info\",\"adSdk\":{\"adunits\":[{\"id\":\"unit-2\","
                + "\"adServerUrl\":\"" + server.url("/ad?from=settings") + "\"}]}}");
        List<String> events = new ArrayList<>();
        ZaprBannerAd banner = new ZaprBannerAd(activity);
        activity.setContentView(banner);
        banner.setBannerAdEventListener(new ZaprBannerAdEventListener() {
            public void onBannerAdLoaded() { events.add("loaded"); }
            public void onBannerAdClicked() { events.add("clicked"); }
            public void onFailedToLoadBannerAd(int code, String msg) { events.add("failed " + code); }
        });
        // Refresh times are clamped to the range 10 to 300, so 5 becomes 10 and 600 becomes 300,
        // while 0 is kept as it is.
        banner.setAdRefreshTime(5);
        assertEquals(10, banner.getAdRefreshTime());
        banner.setAdRefreshTime(600);
        assertEquals(300, banner.getAdRefreshTime());
        banner.setAdRefreshTime(0);
        assertEquals(0, banner.getAdRefreshTime());

        banner.setAdUnitId("unit-2");
        banner.setAdServerUrl(server.url("/ad"));
        banner.loadAd();
        await(() -> findWebView(banner) != null);
        ZaprWebView webView = findWebView(banner);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, server.url("/ad"));
        assertEquals("loaded", events.get(0));
        // The from query shows that the request used the unit's URL from settings, even though
        // setAdServerUrl named another path.
        assertEquals("settings", server.requests("/ad").get(0).query.get("from"));

        // Returning true means the banner takes over the navigation. The click sends click and
        // impression requests, opens an InAppBrowser dialog and reports clicked to the listener.
        assertTrue(client.shouldOverrideUrlLoading(webView, server.url("/landing")));
        await(() -> server.requests("/click").size() == 1 && server.requests("/imp").size() == 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof InAppBrowser);
        assertEquals("clicked", events.get(1));
        banner.destroy();
    }

    @Test
    public void inAppBrowserRouting() {
        List<String> external = new ArrayList<>();
        InAppBrowser browser = new InAppBrowser(activity, new InAppBrowser.InAppBrowserEventDelegate() {
            public void inAppBrowserClosed(InAppBrowser b) { }
            public void inAppBrowserOpenUrlInNativeBrowser(InAppBrowser b, String url) { external.add(url); }
        });
        // The browser's web view is private, so it is read by field name to reach its client.
        WebView webView = ReflectionHelpers.getField(browser, "mWebView");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A plain http URL loads inside the browser: the client returns false and no activity
        // starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, server.url("/landing")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        String market = "market://details?id=com.example.game";
        // Registering a resolver for the market intent lets the package manager resolve it to an
        // activity.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "StoreActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), store);
        // The market link is taken over: an ACTION_VIEW intent with the same URL is started, and
        // the delegate is asked to open that URL in the native browser.
        assertTrue(client.shouldOverrideUrlLoading(webView, market));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(market, started.getDataString());
        assertEquals(market, external.get(0));
    }
}
