/*
 * Acts as the mediation host for several network adapters, each found by class name under PKG.
 * Network adapters are created with their no-arg constructor and initialised. Ad-unit adapters get
 * a NetworkSettings in their constructor, and rewarded units are linked to their network adapter.
 * One AdEvents object is the listener for every call, and print idles the main looper before
 * taking the next recorded event. The network SDK classes are driven directly (answerWithAd, fill,
 * close) to make each ad answer arrive.
 */
package com.ironsource.adapters;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinSdk;
import com.inmobi.ads.InMobiInterstitial;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseBanner;
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseRewardedVideo;

import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Plays the mediation host: loads the network adapters and their ad units by class name, inits
 * them, asks for bidding data, loads and shows, and prints what came back. The ad networks answer
 * through their stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationHostExample {
    private static final String PKG = "com.ironsource.adapters.";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AdEvents events = new AdEvents();

    private static Object build(String name, String network) throws Exception {
        // The name is relative to PKG, so "inmobi.rewarded.InMobiRewardedAdapter" loads
        // com.ironsource.adapters.inmobi.rewarded.InMobiRewardedAdapter; the class needs a public
        // constructor taking NetworkSettings.
        return Class.forName(PKG + name).getConstructor(NetworkSettings.class).newInstance(new NetworkSettings(network));
    }

    private BaseAdapter init(String name) throws Exception {
        BaseAdapter adapter = (BaseAdapter) Class.forName(PKG + name).getConstructor().newInstance();
        // Init gets an AdData with all three parts null and a null listener, so no init callback
        // reaches events.
        adapter.init(new AdData(null, null, null), activity, null);
        return adapter;
    }

    private void print(String what) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets callbacks still queued on the main looper record their events before
        // take reads one.
        System.out.println("[host] " + what + ": " + events.take());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void hostLoadsAndShowsThroughEachAdapter() throws Exception {
        // The returned network adapter is discarded; the banner adapter below is built without a
        // link to it.
        init("applovin.AppLovinAdapter");
        LevelPlayBaseBanner<BaseAdapter> banner =
                (LevelPlayBaseBanner<BaseAdapter>) build("applovin.banner.AppLovinBannerAdapter", "AppLovin");
        banner.loadAd(new AdData(null, Map.of("zoneId", "home-banner"), null), activity,
                new ISBannerSize("RECTANGLE", 250), events);
        // Idling lets the banner's load request reach the AppLovin ad service before answerWithAd
        // answers it.
        shadowOf(Looper.getMainLooper()).idle();
        AppLovinSdk.getInstance(activity).getAdService().answerWithAd();
        // The label, including the banner view's size, is evaluated before print idles the looper,
        // so bannerView is read as it stands right after answerWithAd.
        print("AppLovin banner " + ((AppLovinAdView) events.bannerView).getSize());

        // Each row holds the network adapter class, the rewarded adapter class, the configuration
        // key and its value; the first entry also serves as the network name given to
        // NetworkSettings.
        String[][] units = {
                {"inmobi.InMobiAdapter", "inmobi.rewarded.InMobiRewardedAdapter", "placementId", "1234567"},
                {"verve.VerveAdapter", "verve.rewarded.VerveRewardedAdapter", "zoneId", "rewarded-zone"},
        };
        for (String[] unit : units) {
            LevelPlayBaseRewardedVideo<BaseAdapter> rewarded = (LevelPlayBaseRewardedVideo<BaseAdapter>) build(unit[1], unit[0]);
            // A fresh network adapter is initialised and attached before bidding, so the rewarded
            // unit has it for every call below.
            rewarded.setNetworkAdapter(init(unit[0]));
            // The same AdData, with bid markup and the row's key and value, is used for bidding,
            // load and show.
            AdData adData = new AdData("<bid markup>", Map.of(unit[2], unit[3]), null);
            rewarded.collectBiddingData(adData, activity, events);
            print(unit[1] + " bidding data");
            rewarded.loadAd(adData, activity, events);
            shadowOf(Looper.getMainLooper()).idle();
            // The configuration key tells which network's latest ad object to answer: the
            // "placementId" row is InMobi and the other row is HyBid.
            if (unit[2].equals("placementId")) {
                InMobiInterstitial.latest().fill("creative-42");
            } else {
                HyBidRewardedAd.latest().fill();
            }
            print(unit[1] + " load");
            rewarded.showAd(adData, activity, events);
            shadowOf(Looper.getMainLooper()).idle();
            if (unit[2].equals("placementId")) {
                // Closing the shown ad produces the close callbacks that the next print reports.
                InMobiInterstitial.latest().close(true);
            } else {
                HyBidRewardedAd.latest().close(true);
            }
            print(unit[1] + " show");
        }
    }
}
