/*
 * Hosts the com.tellalin custom events through the host API: rewarded video, interstitial, banner
 * and native. Each is loaded by class name with server extras that name a screen, and the SDK
 * fetches its ads from a local ad server. Listener callbacks and calls recorded by
 * MoPubRewardedVideoManager are gathered into results, which waitFor prints and clears after each
 * phase. At the end the test prints the consent the SDK holds and the screens the server saw ad
 * requests for.
 */
package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.MediaLayout;
import com.mopub.nativeads.NativeErrorCode;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.stub.TellalinAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mediation host: loads the com.tellalin custom events by class name with the server extras
 * of its ad-unit set-up, asks each for an ad (the SDK fetches from the stand-in ad server) and
 * prints what each reported back.
 */
@RunWith(RobolectricTestRunner.class)
public class TellalinMoPubExample {
    /**
     * The listeners append here as callbacks run on the main looper, and waitFor empties it after
     * each phase so phases never mix.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Set by the native listener on load and read afterwards to call prepare; it stays null when
     * the native load fails or never answers.
     */
    private BaseNativeAd nativeAd;

    private void waitFor(String what, int count) throws Exception {
        // The loop stops once results plus recorded rewarded-video calls reach count, or after
        // 1500 rounds of 10 ms (about 15 s). For example, with count 1, a single
        // onInterstitialLoaded ends the wait.
        for (int i = 0; i < 1500 && results.size() + MoPubRewardedVideoManager.calls.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Rewarded-video events arrive through the manager rather than a listener, so they are
        // moved into results and cleared for the next phase.
        MoPubRewardedVideoManager.calls.forEach(c -> results.add("rewarded video: " + c));
        MoPubRewardedVideoManager.calls.clear();
        if (results.isEmpty()) results.add(what + ": no answer within 15 s");
        results.forEach(System.out::println);
        results.clear();
    }

    /**
     * Every custom event gets the same app id, key, reward name and GDPR flag; only SCREEN
     * changes, and the native call passes two comma-separated screens.
     */
    private static Map<String, String> serverExtras(String screen) {
        Map<String, String> m = new HashMap<>();
        m.put("TELLALIN_APP_ID", "example-app");
        m.put("TELLALIN_SEC_KEY", "example-key");
        m.put("TELLALIN_REWARD_NAME", "coins");
        m.put("TELLALIN_GDPR_APPLICABLE", "true");
        m.put("SCREEN", screen);
        return m;
    }

    private static Object load(String name) throws Exception {
        // The test sits in the same package, so reflection can call a package-private no-arg
        // constructor too.
        return Class.forName("com.mopub.mobileads." + name).getDeclaredConstructor().newInstance();
    }

    @Test
    public void run() throws Exception {
        TellalinAdServer server = TellalinAdServer.start();
        // The base URL must be set before any custom event runs so the SDK's requests reach the
        // local server.
        System.setProperty("tellalin.baseUrl", server.baseUrl());
        // The manifest declares these; an installed app holds them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Consent is set before any custom event loads, and the last lines print what the SDK
        // ended up holding.
        MoPub.setPersonalInformationManager(new PersonalInfoManager(true, ConsentStatus.EXPLICIT_YES));

        CustomEventRewardedVideo video = (CustomEventRewardedVideo) load("TellalinMoPubCustomRewardedVideo");
        System.out.println("rewarded video: checkAndInitializeSdk = "
                + video.checkAndInitializeSdk(activity, new HashMap<>(), serverExtras("")));
        // checkAndInitializeSdk got an empty SCREEN, while this load names the screen
        // "rewarded_menu".
        video.loadWithSdkInitialized(activity, new HashMap<>(), serverExtras("rewarded_menu"));
        waitFor("rewarded video", 1);
        System.out.println("rewarded video: hasVideoAvailable = " + video.hasVideoAvailable());

        CustomEventInterstitial interstitial = (CustomEventInterstitial) load("TellalinMoPubCustomInterstitial");
        interstitial.loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() { results.add("interstitial: loaded"); }
            public void onInterstitialFailed(MoPubErrorCode e) { results.add("interstitial: failed " + e); }
            public void onInterstitialShown() { results.add("interstitial: shown"); }
            public void onInterstitialClicked() { results.add("interstitial: clicked"); }
            public void onInterstitialDismissed() { results.add("interstitial: dismissed"); }
        }, new HashMap<>(), serverExtras("level_end"));
        waitFor("interstitial", 1);

        CustomEventBanner banner = (CustomEventBanner) load("TellalinMoPubCustomBanner");
        // The banner size travels in the local extras, under keys for width and height.
        Map<String, Object> size = new HashMap<>();
        size.put("com_mopub_ad_width", 320);
        size.put("com_mopub_ad_height", 50);
        banner.loadBanner(activity, new CustomEventBanner.CustomEventBannerListener() {
            public void onBannerLoaded(View v) { results.add("banner: loaded " + v.getLayoutParams().width + "x" + v.getLayoutParams().height); }
            public void onBannerFailed(MoPubErrorCode e) { results.add("banner: failed " + e); }
            public void onBannerClicked() { results.add("banner: clicked"); }
            public void onBannerExpanded() { results.add("banner: expanded"); }
            public void onBannerCollapsed() { results.add("banner: collapsed"); }
        }, size, serverExtras("home_banner"));
        // Robolectric's web view loads no page: once the creative is in the banner view, tell its
        // client the page has finished, as the platform would.
        TellalinBannerView bannerView = ((TellalinMoPubCustomBanner) banner).tellalinBannerView;
        // Waits up to about 15 s for the creative view to be added to the banner view.
        for (int i = 0; i < 1500 && bannerView.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // When nothing was added, the page-finished step is skipped and waitFor reports no answer
        // for the banner.
        if (bannerView.getChildCount() > 0) {
            WebView web = ((TellalinMRAIDViewLayout) bannerView.getChildAt(0)).getWebView();
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        }
        waitFor("banner", 1);
        // The banner is invalidated only after its result has been printed.
        banner.onInvalidate();

        CustomEventNative custom = (CustomEventNative) load("TellalinMoPubCustomEventNative");
        custom.loadNativeAd(activity, new CustomEventNative.CustomEventNativeListener() {
            public void onNativeAdLoaded(BaseNativeAd ad) { nativeAd = ad; results.add("native: loaded " + ad.getClass().getSimpleName()); }
            public void onNativeAdFailed(NativeErrorCode e) { results.add("native: failed " + e); }
        }, new HashMap<>(), serverExtras("nofill_feed,feed"));
        waitFor("native", 1);
        // prepare runs only when a native ad loaded, on a container with an empty MediaLayout, so
        // the print shows what prepare put into it.
        if (nativeAd != null) {
            RelativeLayout container = new RelativeLayout(activity);
            MediaLayout media = new MediaLayout(activity);
            container.addView(media);
            nativeAd.prepare(container);
            System.out.println("native: prepare put " + media.getChildAt(0).getClass().getSimpleName()
                    + " into the MediaLayout; impressions = " + BaseNativeAd.impressions.size());
        }
        // The native custom event is invalidated after its result has been printed.
        custom.onInvalidate();

        System.out.println("consent the SDK got: applicable = " + AdManager.getInstance().getDataAccessConsent().isGDPRApplicable()
                + ", given = " + AdManager.getInstance().getDataAccessConsent().isGDPRConsentAvailable());
        List<String> screens = new ArrayList<>();
        // Collects the "screen" query value of each request to the "ad" path, in the order the
        // server lists them.
        for (TellalinAdServer.Request r : server.requests("ad")) screens.add(r.query.get("screen"));
        System.out.println("server saw ad requests for " + screens);
        server.stop();
        System.clearProperty("tellalin.baseUrl");
    }
}
