package com.tellalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.stub.TellalinAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game's code showing banners through the com.tellalin facade, against the stand-in ad
 * server: two banner containers, one screen that fills and one that does not, then destroy.
 */
@RunWith(RobolectricTestRunner.class)
public class TellalinBannerExample {
    private final List<String> results = new ArrayList<>();

    /** Runs the main looper (where the SDK's results arrive) until the condition holds. */
    private static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        // The stand-in server at tellalin.baseUrl; the manifest's permissions granted as installed.
        TellalinAdServer server = TellalinTestSupport.setUp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        TellalinBannerView top = new TellalinBannerView(activity);
        TellalinBannerView bottom = new TellalinBannerView(activity);
        screen.addView(top, new LinearLayout.LayoutParams(320, 50));
        screen.addView(bottom, new LinearLayout.LayoutParams(320, 50));
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();

        TellalinAds.TellalinAdDelegate delegate = new TellalinAds.TellalinAdDelegate() {
            public void adCachingResult(String s, boolean ok, double reward, String error) {
            }

            public void adDisplayedResult(String s, boolean ok, String error) {
                results.add("adDisplayedResult(" + s + ", " + ok + ", '" + error + "')");
            }

            public void adClosed(String s, boolean completed) {
            }

            public void adClicked(String s) {
            }

            public void adGratified(String s, double reward) {
            }
        };

        TellalinAds.setTellalinConfig("example-app", "example-key", activity);
        TellalinAds.showAd("main_banner", delegate, top);
        TellalinAds.showAd("nofill_banner", delegate, bottom);
        until(() -> !results.isEmpty() && top.getChildCount() > 0);
        WebView web = ((TellalinMRAIDViewLayout) top.getChildAt(0)).getWebView();
        String url = shadowOf(web).getLastLoadedUrl();
        System.out.println("main_banner container holds " + top.getChildAt(0).getClass().getSimpleName() + " loading " + url);
        // Robolectric's web view loads no page: tell its client the page has finished, as the
        // platform would.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        until(() -> results.size() == 2);
        results.forEach(System.out::println);

        TellalinAds.destroyBanner(top);
        TellalinAds.destroyBanner(bottom);
        System.out.println("after destroyBanner the containers hold " + top.getChildCount() + " and " + bottom.getChildCount() + " views");
        TellalinTestSupport.tearDown(server);
    }
}
