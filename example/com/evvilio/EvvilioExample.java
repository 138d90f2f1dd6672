/*
 * Drives the com.evvilio SDK end to end in a Robolectric test against a local ad server, printing
 * each result. The network layer first reports a load start and an impression, then runs a bid
 * request through a coroutine that blocks the test thread. The bid's AdData is reused for a banner
 * session and for loading and showing a rewarded ad. After each asynchronous step the main looper
 * is idled, so work posted to it has run before the next step reads state. Host listeners are
 * dynamic proxies from printing, and params supplies fixed adapter parameters.
 */
package com.evvilio;

import android.app.Activity;
import android.os.Looper;

import com.evvilio.adapter.listener.TapMindAdapterResponseParameters;
import com.evvilio.admob.AdMobManager;
import com.evvilio.ads.reward.TapMindRewardedAdapterListener;
import com.evvilio.ads.banner.TapMindAdViewAdapterListener;
import com.evvilio.banner.BannerSessionManager;
import com.evvilio.network.AdData;
import com.evvilio.network.AdRequest;
import com.evvilio.network.AdRestManagerImpl;
import com.evvilio.network.ApiClient;
import com.evvilio.network.ApiUtils;
import com.evvilio.network.LoadToBidTracker;
import com.evvilio.network.Success;
import com.evvilio.standin.AdServerStandIn;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** App code using the com.evvilio SDK against its stand-in ad server; prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class EvvilioExample {
    @Test
    public void run() throws Exception {
        try (AdServerStandIn server = AdServerStandIn.start()) {
            // The base URL is set before any network call so every request below reaches this
            // server, and try-with-resources closes the server even if a step throws.
            ApiClient.setBaseUrl(server.baseUrl());

            // Network layer: reports and a bid request.
            LoadToBidTracker.trackLoadStarted(null, "Interstitial", "main", "TapMindCustomInterstitial", "ironSource", "3.0.5");
            // The arguments are positional strings plus a 1500L long, so their order must match
            // the method's parameter list exactly.
            new ApiUtils().callImpressionRequestAPI("1001", "1", "2002", "Interstitial", "revenue", "", "admob",
                    "SUCCESS", "req-1", "1", "resp-1", "TapMindCustomInterstitial", "3.0.5", 1500L, "US", "", "ironSource");
            AdRequest request = new AdRequest("Game", "com.example.game", "unit-fill-1,unit-fail-2", "1.0", "1",
                    "Android", "dev", "Interstitial", "US", "3.0.5", "ironSource", 1, false, null, null,
                    Collections.emptyList(), false);
            // runBlocking bridges the suspend function to this blocking test: the lambda hands its
            // continuation to bidRequest, and runBlocking returns the coroutine's result once it
            // completes.
            Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, cont) -> new AdRestManagerImpl().bidRequest(request, cont));
            // The result is cast to Success without a check, so any other result type throws
            // ClassCastException here and ends the run.
            System.out.println("bid-request -> " + ((AdData) ((Success) result).getData()).getAdapters());
            // Prints three requests taken from the server in the order received, waiting with a
            // 5000 ms limit for each.
            for (int i = 0; i < 3; i++) System.out.println("server got: " + server.take(5000));

            // Banners: a session over the bid's tags (the first fills).
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AdData bid = (AdData) ((Success) result).getData();
            // Width 320 and height 50 are passed as plain ints, and the session is built from the
            // same bid and tags the bid request returned.
            BannerSessionManager.INSTANCE.createAndLoad(params("banner"), com.evvilio.tapmindsads.TapMindAdFormat.BANNER,
                    activity, printing(TapMindAdViewAdapterListener.class), Collections.emptyList(), bid,
                    "TapMindAdapter", "3.0.5", "US", "ironSource", 320, 50, "main");
            // Idling runs the loading work queued on the main looper, so activeSessionCount
            // reflects what was created rather than what is still pending.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("active banner sessions: " + BannerSessionManager.INSTANCE.activeSessionCount());

            // Full-screen: a rewarded ad loaded for the bid's filling tag, then shown.
            AdMobManager manager = AdMobManager.getInstance();
            TapMindAdapterResponseParameters rewardedParams = params("rewarded");
            TapMindRewardedAdapterListener rewarded = printing(TapMindRewardedAdapterListener.class);
            // get(0) takes the bid's first adapter entry, and it throws if the bid came back with
            // an empty adapter list.
            manager.loadRewardedAd(bid, bid.getAdapters().get(0), rewardedParams, activity, rewarded,
                    "TapMindAdapter", "3.0.5", "US", "ironSource");
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Show is called only after the looper has idled, so the load's main-thread callbacks
            // have already reached the listener; load and show share the same params and listener
            // objects.
            manager.showRewardedAd(rewardedParams, activity, rewarded);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A host listener that prints each callback it gets. */
    public static <T> T printing(Class<T> type) {
        // Every interface method goes through this handler, prints its name and arguments and
        // returns null. That suits void or reference-returning methods only, because a primitive
        // return type would fail to unbox the null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            // Object's own methods are answered here without printing: hashCode uses identity,
            // equals compares references, and toString (or any other) yields "host", so printing a
            // listener never re-enters the handler.
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("hashCode") ? System.identityHashCode(proxy) : m.getName().equals("equals") ? proxy == args[0] : "host";
            // A method with no parameters gets null for args, hence the empty list.
            List<Object> shown = args == null ? Collections.emptyList() : Arrays.asList(args);
            System.out.println("host got " + m.getName() + " " + shown);
            return null;
        }));
    }

    /** The parameters a mediation adapter hands the SDK. */
    static TapMindAdapterResponseParameters params(String unit) {
        // The given unit serves as both the ad unit id and the third-party placement id. Each
        // Bundle getter returns a new empty Bundle, consent is true and the other flags are false.
        return new TapMindAdapterResponseParameters() {
            public String getAdUnitId() { return unit; }
            public String getThirdPartyAdPlacementId() { return unit; }
            public android.os.Bundle getServerParameters() { return new android.os.Bundle(); }
            public android.os.Bundle getCustomParameters() { return new android.os.Bundle(); }
            public String getBidResponse() { return ""; }
            public String getConsentString() { return ""; }
            public java.util.Map<String, Object> getLocalExtraParameters() { return Collections.emptyMap(); }
            public Boolean hasUserConsent() { return true; }
            public Boolean isAgeRestrictedUser() { return false; }
            public Boolean isDoNotSell() { return false; }
            public boolean isTesting() { return false; }
        };
    }
}
