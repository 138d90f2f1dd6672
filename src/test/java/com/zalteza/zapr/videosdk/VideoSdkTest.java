/*
 * Robolectric tests of the Unity video plugins: loading, ready and error messages, pre-caching,
 * and playback with tracking and reward. AdTest supplies the activity and the server that these
 * tests use. A plugin is pointed at the server's /video path. Messages sent to Unity are read back
 * by name through message. showVideoAd starts the player activity; play builds that activity from
 * the started intent and drives its VideoView through the shadow's prepared and completion
 * listeners. Tracking is checked by counting /track requests by their event query value and /imp
 * requests.
 */
package com.zalteza.zapr.videosdk;

import static com.zalteza.zapr.ZaprTestSupport.await;
import static com.zalteza.zapr.ZaprTestSupport.settle;
import static com.zalteza.zapr.ZaprTestSupport.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.zalteza.zapr.ZaprTestSupport;
import com.zalteza.zapr.standin.ZaprStandInServer;
import com.zalteza.zapr.unity.video.ZaprRewardedVideoPlugin;
import com.zalteza.zapr.unity.video.ZaprVideoPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoSdkTest extends ZaprTestSupport.AdTest {

    /**
     * Counts recorded requests to path whose "event" query value equals event; a null event counts
     * every request to that path, for example requests("/imp", null).
     */
    private int requests(String path, String event) {
        int n = 0;
        for (ZaprStandInServer.Request r : server.requests(path)) if (event == null || event.equals(r.query.get("event"))) n++;
        return n;
    }

    /** Plays the started player: prepared (with a close button or not), then completed, then closed. */
    private void play(String prefix, boolean closeButton) {
        // The intent that showVideoAd started from the test activity; the player is built from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<ZaprVideoPlayerActivity> player = Robolectric.buildActivity(ZaprVideoPlayerActivity.class, intent).setup();
        ViewGroup layout = (ViewGroup) player.get().findViewById(android.R.id.content);
        // The VideoView is the first child of the content view's first child; with a close button
        // a second child sits beside it.
        ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0));
        // Preparing with a null MediaPlayer must yield the Started message, one start track and
        // one impression.
        video.getOnPreparedListener().onPrepared(null);
        await(() -> message(prefix + "Started") != null && requests("/track", "start") == 1 && requests("/imp", null) == 1);
        assertEquals(closeButton ? 2 : 1, ((ViewGroup) layout.getChildAt(0)).getChildCount());
        video.getOnCompletionListener().onCompletion(null);
        await(() -> message(prefix + "Finished") != null && requests("/track", "complete") == 1);
        player.pause().stop().destroy();
        // The closed message name drops "Ad": "onZaprVideoAd" gives "onZaprVideoPlayerClosed", and
        // "onZaprRewardVideoAd" gives "onZaprRewardVideoPlayerClosed".
        assertTrue(message(prefix.replace("Ad", "") + "PlayerClosed") != null);
    }

    @Test
    public void videoLoadReadyShowAndPlay() throws Exception {
        ZaprVideoPlugin plugin = new ZaprVideoPlugin();
        plugin.setAdServerUrl(server.url("/video"));
        plugin.loadVideoAd(activity, "vunit", "VideoHandler");
        // Showing before the ad is ready starts no activity.
        plugin.showVideoAd();
        assertNull(shadowOf(activity).getNextStartedActivity());
        await(() -> message("onZaprVideoAdReady") != null);
        // The response message carries the VAST text, and the ready message carries the unit id.
        assertTrue(message("onZaprVideoAdResponseReceived").startsWith("<VAST"));
        assertEquals("vunit", message("onZaprVideoAdReady"));
        // The ad request body: ext.adf is "video", the impression is interstitial (instl 1) and it
        // lists three video mime types; the media file is fetched once while loading.
        JSONObject body = new JSONObject(server.requests("/video").get(0).body);
        assertEquals("video", body.getJSONObject("ext").getString("adf"));
        JSONObject imp = body.getJSONArray("imp").getJSONObject(0);
        assertEquals(1, imp.getInt("instl"));
        assertEquals(3, imp.getJSONObject("video").getJSONArray("mimes").length());
        assertEquals(1, server.requests("/media.mp4").size());

        // Loading again while an ad is held reports AlreadyLoaded.
        plugin.loadVideoAd(activity, "vunit", "VideoHandler");
        await(() -> message("onZaprVideoAdAlreadyLoaded") != null);
        plugin.showVideoAd();
        play("onZaprVideoAd", false);
    }

    @Test
    public void preparedAgainReportsStartOnce() {
        ZaprVideoPlugin plugin = new ZaprVideoPlugin();
        plugin.setAdServerUrl(server.url("/video"));
        plugin.loadVideoAd(activity, "vunit", "VideoHandler");
        await(() -> message("onZaprVideoAdReady") != null);
        plugin.showVideoAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<ZaprVideoPlayerActivity> player = Robolectric.buildActivity(ZaprVideoPlayerActivity.class, intent).setup();
        ViewGroup layout = (ViewGroup) player.get().findViewById(android.R.id.content);
        ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0));
        // Back from the click-through the surface is prepared a second time.
        video.getOnPreparedListener().onPrepared(null);
        // However often the player is prepared, the start track and the impression are each sent
        // only once.
        video.getOnPreparedListener().onPrepared(null);
        settle();
        assertEquals(1, requests("/track", "start"));
        assertEquals(1, requests("/imp", null));
        player.pause().stop().destroy();
    }

    @Test
    public void rewardedCompletionGratifies() throws Exception {
        ZaprRewardedVideoPlugin plugin = new ZaprRewardedVideoPlugin();
        // With the close button on, play expects two children in the player layout.
        plugin.enableVideoAdCloseButton(true);
        plugin.setAdServerUrl(server.url("/video"));
        plugin.loadVideoAd(activity, "runit", "RewardHandler");
        await(() -> message("onZaprRewardVideoAdReady") != null);
        plugin.showVideoAd();
        play("onZaprRewardVideoAd", true);
        // The gratify message is checked only after playback has run to completion; the request's
        // ext.adf here is "rewardedvideo".
        assertEquals("coins | 10.0", message("onZaprRewardVideoAdGratified"));
        assertEquals("rewardedvideo", new JSONObject(server.requests("/video").get(0).body).optJSONObject("ext").optString("adf"));
    }

    @Test
    public void noPreCachingWaitsForCacheCall() {
        ZaprVideoPlugin plugin = new ZaprVideoPlugin();
        // With pre-caching off, the VAST response arrives but no ready message is sent and no
        // media is fetched until cacheVideoAd is called.
        plugin.setPreCachingEnabled(false);
        plugin.setAdServerUrl(server.url("/video"));
        plugin.loadVideoAd(activity, "vunit", "VideoHandler");
        await(() -> message("onZaprVideoAdResponseReceived") != null);
        settle();
        assertNull(message("onZaprVideoAdReady"));
        assertTrue(server.requests("/media.mp4").isEmpty());
        plugin.cacheVideoAd();
        await(() -> "vunit".equals(message("onZaprVideoAdReady")));
    }

    @Test
    public void errorsAndBlock() {
        ZaprVideoPlugin plugin = new ZaprVideoPlugin();
        plugin.setAdServerUrl(server.url("/video?status=500"));
        plugin.loadVideoAd(activity, "vunit", "VideoHandler");
        await(() -> message("onZaprVideoAdError") != null);
        assertTrue(message("onZaprVideoAdError").startsWith("1002 : Network Error. HTTP Error Code: 500"));
        // After a 500, the unit is reported as blocked.
        assertEquals("3|vunit", message("onZaprVideoAdRequestBlocked"));
        com.unity3d.player.UnityPlayer.clearMessages();
        // A reload while blocked is refused without a new request: the server still counts one
        // /video request.
        plugin.loadVideoAd(activity, "vunit", "VideoHandler");
        await(() -> message("onZaprVideoAdRequestBlocked") != null);
        assertEquals(1, server.requests("/video").size());

        com.unity3d.player.UnityPlayer.clearMessages();
        ZaprVideoPlugin noMedia = new ZaprVideoPlugin();
        // With media=none the VAST is received, but loading ends in error 1005.
        noMedia.setAdServerUrl(server.url("/video?media=none"));
        noMedia.loadVideoAd(activity, "vunit", "VideoHandler");
        await(() -> message("onZaprVideoAdError") != null);
        assertTrue(message("onZaprVideoAdError").startsWith("1005 : "));
        assertTrue(message("onZaprVideoAdResponseReceived").startsWith("<VAST"));
    }
}
