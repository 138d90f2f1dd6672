/*
 * Plays the Google Mobile Ads mediation host for the tellalin adapters. It loads each adapter by
 * reflection from its class name under PKG and gives it a JSON parameter with the screen filled
 * in. Listeners are dynamic proxies that record each callback in answers. Interstitial, rewarded
 * (newer Adapter API and legacy API), banner and native run in that order, and each step waits on
 * the running total of answers, so the counts given to waitForAnswers accumulate across formats
 * and must change if a step gains or loses a callback. At the end it lists the server's ad
 * requests by screen and format.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import static com.tellalin.TellalinTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.tellalin.TellalinTestSupport;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.stub.TellalinAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ad service's mediation host loading the com.tellalin ad-service adapters by class name with
 * their server parameter, against the stand-in ad server; prints what the adapters answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AdServiceHostExample {
    /**
     * Ends with a dot so a simple class name can be appended directly.
     */
    private static final String PKG = "com.tellalin.wrapper.thirdparty.AdMob.";
    /**
     * Every callback line in arrival order, shared by all listeners and read by waitForAnswers and
     * by the legacy step's exact-line wait.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Overwritten by any callback whose first argument is neither an Integer nor a String, so it
     * must be read right after the wait that follows the load it belongs to.
     */
    private Object loaded;

    /** One of the host's listeners: prints and counts each answer; keeps what onAdLoaded/onSuccess hand over. */
    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type, Object answer) {
        // A single handler serves every method of the interface, so each callback is recorded
        // however many methods the interface declares.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            // Integer and String first arguments are kept out of loaded, so it only ever holds an
            // object that was handed over, such as an ad or an adapter.
            if (args != null && args.length > 0 && !(args[0] instanceof Integer) && !(args[0] instanceof String)) loaded = args[0];
            // Only the first argument is shown: an Integer prints as its value, any other object
            // as its simple class name, and no arguments as "()", e.g.
            // "CustomEventInterstitialListener.onAdLoaded()".
            String line = type.getSimpleName() + "." + m.getName() + (args == null ? "()" : "(" + (args[0] instanceof Integer ? args[0] : args[0].getClass().getSimpleName()) + ")");
            answers.add(line);
            System.out.println("  host got " + line);
            // Every method returns this value; for the load callback it is a
            // MediationRewardedAdCallback proxy, which is what onSuccess must return to the
            // adapter.
            return answer;
        });
    }

    private void waitForAnswers(int count) throws Exception {
        await(() -> answers.size() >= count);
    }

    /**
     * The class has to have a public no-argument constructor, as the host requires.
     */
    private static Object adapter(String name) throws Exception {
        return Class.forName(PKG + name).getDeclaredConstructor().newInstance();
    }

    /**
     * Peeking waits without consuming the intent; getNextStartedActivity then removes it so the
     * next format's check sees only its own activity.
     */
    private static void printStartedActivity() throws Exception {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("  shown in " + shown.getComponent().getShortClassName());
    }

    @Test
    public void run() throws Exception {
        TellalinAdServer server = TellalinTestSupport.setUp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // %s takes the screen name, e.g. String.format(parameter, "bonus") sets "SCREEN":"bonus";
        // the native step puts two comma-separated screens in it.
        String parameter = "{\"APPID\":\"example-app\",\"SECKEY\":\"example-key\",\"SCREEN\":\"%s\",\"TPID\":\"12345\",\"DBG\":false,\"GDPR\":false,\"RWD\":\"coins\",\"SKIP\":10}";
        MediationAdRequest request = new MediationAdRequest() {
        };

        // The first request gets its answer while the SDK is still starting, so a second request
        // is made, and the total of two answers means both were answered before showing.
        System.out.println("interstitial (asked twice: the first answer comes while the SDK starts):");
        CustomEventInterstitial interstitial = (CustomEventInterstitial) adapter("TellalinCustomEventInterstitial");
        CustomEventInterstitialListener il = listener(CustomEventInterstitialListener.class, null);
        interstitial.requestInterstitialAd(activity, il, String.format(parameter, "level_end"), request, null);
        waitForAnswers(1);
        interstitial.requestInterstitialAd(activity, il, String.format(parameter, "level_end"), request, null);
        waitForAnswers(2);
        interstitial.showInterstitial();
        printStartedActivity();

        System.out.println("rewarded, newer API:");
        Adapter rewarded = (Adapter) adapter("TellalinRewardedVideoAdapter");
        // Initialization gets an empty configuration list; its answer and the load's onSuccess
        // make up the two answers beyond the interstitial's, giving the total of 4 below.
        rewarded.initialize(activity, listener(InitializationCompleteCallback.class, null), Collections.emptyList());
        Bundle server1 = new Bundle();
        server1.putString("parameter", String.format(parameter, "bonus"));
        // The newer API reads the parameter from a server-parameters Bundle under the key
        // "parameter" instead of from a string argument.
        rewarded.loadRewardedAd(new MediationRewardedAdConfiguration(activity, server1),
                listener(MediationAdLoadCallback.class, listener(MediationRewardedAdCallback.class, null)));
        waitForAnswers(4);
        System.out.println("  version " + rewarded.getVersionInfo().getMajorVersion() + "." + rewarded.getVersionInfo().getMinorVersion()
                + "." + rewarded.getVersionInfo().getMicroVersion());
        ((MediationRewardedAd) loaded).showAd(activity);
        printStartedActivity();

        System.out.println("rewarded, legacy API:");
        MediationRewardedVideoAdAdapter legacy = (MediationRewardedVideoAdAdapter) adapter("TellalinCustomRewardedVideoLegacy");
        Bundle server2 = new Bundle();
        server2.putString("parameter", String.format(parameter, "daily"));
        // The legacy step waits for its exact onAdLoaded line, in which the adapter itself is the
        // argument and so prints as its class name, instead of for a total.
        legacy.initialize(activity, request, null, listener(MediationRewardedVideoAdListener.class, null), server2, null);
        await(() -> answers.contains("MediationRewardedVideoAdListener.onAdLoaded(TellalinCustomRewardedVideoLegacy)"));
        legacy.showVideo();
        printStartedActivity();

        System.out.println("banner:");
        CustomEventBanner banner = (CustomEventBanner) adapter("TellalinCustomEventBanner");
        // A 320 by 50 size is requested.
        banner.requestBannerAd(activity, listener(CustomEventBannerListener.class, null), String.format(parameter, "footer"), new AdSize(320, 50), request, null);
        // The concrete adapter class is cast to so its tellalinBannerView field can be reached;
        // its first child is cast only once it exists.
        TellalinCustomEventBanner bannerAdapter = (TellalinCustomEventBanner) banner;
        await(() -> bannerAdapter.tellalinBannerView.getChildCount() > 0);
        WebView web = ((TellalinMRAIDViewLayout) bannerAdapter.tellalinBannerView.getChildAt(0)).getWebView();
        // Robolectric's web view loads no page: tell its client the page has finished, as the
        // platform would.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Two more answers are expected once the page has finished loading.
        waitForAnswers(6);
        banner.onDestroy();

        System.out.println("native (screens \"nofill_first, shop\"):");
        CustomEventNative customNative = (CustomEventNative) adapter("TellalinCustomNative");
        // The lambda supplies the request's one abstract method, answering true for every call.
        NativeMediationAdRequest muted = () -> true;
        customNative.requestNativeAd(activity, listener(CustomEventNativeListener.class, null), String.format(parameter, "nofill_first, shop"), muted, null);
        // The native step adds one answer, bringing the total to seven.
        waitForAnswers(7);
        customNative.onDestroy();

        List<String> screens = new ArrayList<>();
        // Each ad request contributes "screen/format"; a missing query key prints as null.
        for (TellalinAdServer.Request r : server.requests("ad")) screens.add(r.query.get("screen") + "/" + r.query.get("format"));
        System.out.println("ad requests the server saw (screen/format): " + screens);
        TellalinTestSupport.tearDown(server);
    }
}
