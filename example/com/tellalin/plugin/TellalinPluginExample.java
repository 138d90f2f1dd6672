/*
 * Drives the tellalin plug-in bridge the way a game engine does, sending every request through
 * TellalinAdsAdapter.process as a command name, a JSON or plain-text argument and the activity. It
 * first sends config, consent, player and callback settings, then caches and shows an ad, loads a
 * banner, runs the in-game-ad and debugging commands, and finally prints every message UnityPlayer
 * collected for the game. UnityPlayer.currentActivity must be set and its message list cleared
 * before the first command, because each wait counts those messages. The server from setUp stays
 * up until tearDown at the very end.
 */
package com.tellalin.plugin;

import static com.tellalin.TellalinTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tellalin.TellalinTestSupport;
import com.tellalin.plugin.common.TellalinAdsAdapter;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.stub.TellalinAdServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game calling the com.tellalin plug-in bridge by function name, as the engine does, against
 * the stand-in ad server; prints the events the game object receives.
 */
@RunWith(RobolectricTestRunner.class)
public class TellalinPluginExample {

    @Test
    public void run() throws Exception {
        // A fresh SDK at the stand-in server (tellalin.baseUrl), the manifest's network permissions granted.
        TellalinAdServer server = TellalinTestSupport.setUp();
        // The manifest declares these too (the log export needs them); an installed app holds them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric's setup() runs the activity through create, start and resume, so views can
        // be added to its content and activities can be started from it.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // Later waits compare against totals such as two, so the count has to start from zero
        // here.
        UnityPlayer.clearMessages();

        System.out.println("plug-in SDK version " + TellalinAdsAdapter.getSDKVersion() + ", server " + server.baseUrl());
        // Settings commands take a JSON object as their argument; some flags are JSON booleans and
        // others are quoted strings, and they are sent exactly as the bridge receives them.
        TellalinAdsAdapter.process("setTellalinConfig", "{\"appId\":\"example-app\",\"securityKey\":\"example-key\"}", game);
        TellalinAdsAdapter.process("setDataAccessConsent", "{\"isGDPRApplicable\":true,\"isGDPRConsentAvailable\":\"true\"}", game);
        TellalinAdsAdapter.process("setAdPlayerViewConfig", "{\"defaultSkipTime\":5,\"audioEnabled\":\"false\"}", game);
        TellalinAdsAdapter.process("setCallbackExtraParams", "{\"level\":3,\"mode\":\"story\"}", game);

        // Two cache requests go out back to back, and the wait below ends once at least two
        // messages have reached the game, so isAdCached is read only after both have been
        // answered.
        TellalinAdsAdapter.process("cacheAd", "main_menu", game);
        TellalinAdsAdapter.process("cacheAd", "nofill_shop", game);
        await(() -> UnityPlayer.messages().size() >= 2);
        System.out.println("isAdCached(main_menu) = " + TellalinAdsAdapter.isAdCached("main_menu"));

        // showAd opens an activity rather than adding a view; peek waits without consuming it, and
        // getNextStartedActivity then consumes it so that the check after exportLogToCloud sees
        // only what that command starts.
        TellalinAdsAdapter.process("showAd", "main_menu", game);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("showAd started " + shown.getComponent().getShortClassName());

        // The count is captured first so the wait at InGameAd_fetchAssets needs two new messages
        // beyond those already received, for example 3 before means waiting for 5.
        int before = UnityPlayer.messages().size();
        TellalinAdsAdapter.process("Banner_loadBanner", "{\"screenId\":\"lobby\",\"bannerPosition\":\"8\"}", game);
        ViewGroup content = game.findViewById(android.R.id.content);
        // The banner is nested: content's first child is a container whose first child is the
        // MRAID layout, so both levels must have a child before the casts below can succeed.
        await(() -> content.getChildCount() > 0 && ((ViewGroup) content.getChildAt(0)).getChildCount() > 0);
        WebView web = ((TellalinMRAIDViewLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getWebView();
        // Robolectric's web view loads no page: tell its client the page has finished, as the
        // platform would.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Runs only after the banner's page has been marked finished.
        TellalinAdsAdapter.process("InGameAd_fetchAssets", "level_1", game);
        await(() -> UnityPlayer.messages().size() >= before + 2);
        TellalinAdsAdapter.process("Banner_destroyBanner", "", game);
        // This click is what the server count of "iga/click" requests reports at the end.
        TellalinAdsAdapter.process("InGameAd_trackFUClick", "{\"clickType\":2,\"assetType\":\"level_1\"}", game);
        TellalinAdsAdapter.process("InGameAd_updateIGAData", "{\"level\":1,\"score\":40}", game);
        // Debug mode is switched on before the log, toast and export commands that follow.
        TellalinAdsAdapter.process("Debugging_shouldDebug", "true", game);
        TellalinAdsAdapter.process("Debugging_showLog", "a line from the game", game);
        TellalinAdsAdapter.process("Debugging_showToast", "hello from the game", game);
        // ShadowToast records the toasts that were shown, so the text can be read back without a
        // screen.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // The storage permissions granted at the start are the ones this export needs; the
        // resulting dialog is the latest one Robolectric recorded.
        TellalinAdsAdapter.process("Debugging_exportLog", "", game);
        System.out.println("exportLog shows a folder picker: " + ShadowDialog.getLatestDialog().isShowing());
        TellalinAdsAdapter.process("Debugging_exportLogToCloud", "", game);
        // getNextStartedActivity returns null when nothing was started, so this line prints null
        // in that case.
        System.out.println("exportLogToCloud starts " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        System.out.println("server saw " + server.requests("iga/click").size() + " in-game ad click");

        System.out.println("the game received:");
        for (UnityPlayer.Message m : UnityPlayer.messages()) System.out.println("  " + m);
        TellalinTestSupport.tearDown(server);
    }
}
