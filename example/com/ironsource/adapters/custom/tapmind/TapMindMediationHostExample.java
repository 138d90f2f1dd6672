/*
 * Hosts the custom TapMind adapters the way the mediation host would, against a local ad server
 * that ApiClient is pointed at. The network adapter is created and initialised first. An
 * interstitial and a rewarded ad are then each loaded with a placement code, polled through
 * isAdAvailable and shown. A native ad is loaded and given a fixed time to finish. Every listener
 * is a printing proxy, and the run ends by counting the bid requests the server recorded.
 */
package com.ironsource.adapters.custom.tapmind;

import static com.evvilio.EvvilioExample.printing;

import android.app.Activity;
import android.os.Looper;

import com.evvilio.network.ApiClient;
import com.evvilio.standin.AdServerStandIn;
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.BaseNativeAd;
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NativeAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The mediation host's part: loads the custom TapMind adapters by class name, inits the network,
 * loads and shows an interstitial and a rewarded ad and loads a native ad, against the com.evvilio
 * stand-in ad server (whose bid turns the placement code into tags) and ad-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TapMindMediationHostExample {
    /**
     * The prefix lets each adapter be loaded by its simple class name.
     */
    private static final String PKG = "com.ironsource.adapters.custom.tapmind.";

    @Test
    public void run() throws Exception {
        try (AdServerStandIn server = AdServerStandIn.start()) {
            ApiClient.setBaseUrl(server.baseUrl());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            NetworkSettings settings = new NetworkSettings("TapMind");

            // The network adapter uses its no-arg constructor, and its versions are printed before
            // init.
            BaseAdapter network = (BaseAdapter) Class.forName(PKG + "TapMindCustomAdapter").getConstructor().newInstance();
            System.out.println("adapter " + network.getAdapterVersion() + ", network SDK " + network.getNetworkSDKVersion());
            network.init(adData("main"), activity, printing(NetworkInitializationListener.class));

            // Each ad-unit adapter is built reflectively with the shared NetworkSettings named
            // "TapMind".
            @SuppressWarnings("unchecked")
            BaseInterstitial<BaseAdapter> interstitial = (BaseInterstitial<BaseAdapter>) Class.forName(PKG + "TapMindCustomInterstitial")
                    .getConstructor(NetworkSettings.class).newInstance(settings);
            InterstitialAdListener interstitialHost = printing(InterstitialAdListener.class);
            // The placement code carries two comma-separated tags, which the bid request receives.
            interstitial.loadAd(adData("unit-fail-1,unit-fill-2"), activity, interstitialHost);
            // Availability is checked with an empty placement code, and waitFor gives up silently,
            // so showAd runs even if the ad never became available.
            waitFor(() -> interstitial.isAdAvailable(adData("")));
            interstitial.showAd(adData(""), activity, interstitialHost);
            idle();

            @SuppressWarnings("unchecked")
            BaseRewardedVideo<BaseAdapter> rewarded = (BaseRewardedVideo<BaseAdapter>) Class.forName(PKG + "TapMindCustomRewardedVideo")
                    .getConstructor(NetworkSettings.class).newInstance(settings);
            RewardedVideoAdListener rewardedHost = printing(RewardedVideoAdListener.class);
            // The rewarded ad goes through the same load, wait and show sequence with a single
            // tag.
            rewarded.loadAd(adData("unit-fill-3"), activity, rewardedHost);
            waitFor(() -> rewarded.isAdAvailable(adData("")));
            rewarded.showAd(adData(""), activity, rewardedHost);
            idle();

            @SuppressWarnings("unchecked")
            BaseNativeAd<BaseAdapter> nativeAd = (BaseNativeAd<BaseAdapter>) Class.forName(PKG + "TapMindNativeAdapter")
                    .getConstructor(NetworkSettings.class).newInstance(settings);
            // Native ads have no availability check here, so a fixed 50 rounds of idle plus a 20
            // ms sleep (about 1 s) give the load time to finish.
            nativeAd.loadAd(adData("unit-fill-4"), activity, printing(NativeAdListener.class));
            for (int i = 0; i < 50; i++) {
                idle();
                Thread.sleep(20);
            }
            // drain returns the server's recorded requests, of which only those whose path is
            // "/bid-request" are counted.
            System.out.println("bid requests: " + server.drain().stream().filter(r -> r.path.equals("/bid-request")).count());
        }
    }

    /**
     * The configuration map is keyed "placementcode" in lower case, and each call builds a new
     * AdData carrying networkId "net-1" as its third part.
     */
    private static AdData adData(String placementCode) {
        Map<String, Object> configuration = new HashMap<>();
        configuration.put("placementcode", placementCode);
        return new AdData(null, configuration, Collections.singletonMap("networkId", "net-1"));
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while the bid goes over HTTP, until cond holds (5 s at most). */
    private static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // At most 250 rounds of idle plus a 20 ms sleep. The loop stops as soon as cond holds, and
        // cond is checked before each round.
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // This last idle runs anything posted between the final check and the return, such as a
        // callback queued just as the ad became available.
        idle();
    }
}
