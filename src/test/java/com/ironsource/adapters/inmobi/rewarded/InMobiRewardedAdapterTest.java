/*
 * Robolectric tests for a rewarded adapter. Each test passes AdData built by data() and reads back
 * the callbacks that AdEvents collected as strings, using events.take(). After a load, the test
 * fetches the network's ad object with latest() and plays the network's answer with fill(), fail()
 * or close(). The tests cover parameter checks, the load-show-reward cycle, the mapping of load
 * errors and bidding tokens.
 */
package com.ironsource.adapters.inmobi.rewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode;
import com.inmobi.ads.InMobiInterstitial;
import com.ironsource.adapters.AdEvents;
import com.ironsource.adapters.inmobi.InMobiAdapter;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InMobiRewardedAdapterTest {
    /**
     * Valid input for most tests: non-empty server data and the numeric placement "123".
     */
    private static final AdData AD = data("<bid markup>", "123");

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final InMobiRewardedAdapter adapter = new InMobiRewardedAdapter(new NetworkSettings("InMobi"));
    private final AdEvents events = new AdEvents();

    private static AdData data(String serverData, String placementId) {
        // A null placement gives no config map at all, which covers the case of a missing key.
        return new AdData(serverData, placementId == null ? null : Collections.singletonMap("placementId", placementId), null);
    }

    private InMobiInterstitial load() {
        adapter.loadAd(AD, activity, events);
        // Idles first so any work the load posted has run before the ad object is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return InMobiInterstitial.latest();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missingServerDataOrNonNumericPlacementFails1002() {
        adapter.loadAd(data(null, "123"), activity, events);
        adapter.loadAd(data("", "123"), activity, events);
        // Null and empty server data both fail as missing serverData. A non-numeric placement is
        // reported the same way as an absent one.
        adapter.loadAd(data("m", "abc"), activity, events);
        adapter.loadAd(data("m", null), activity, events);
        String noServerData = "loadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 Missing params - serverData";
        String noPlacement = "loadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 Missing params - placementId";
        assertEquals(List.of(noServerData, noServerData, noPlacement, noPlacement), events.take());
    }

    @Test
    public void loadShowRewardCloseThenNotReady() {
        adapter.showAd(AD, activity, events);
        assertEquals(List.of("showFailed 1000 InMobi rewarded video ad is not ready"), events.take());

        // fill("c7") makes the load succeed, and the creative id comes back in the loaded event's
        // extras.
        assertTrue(load().fill("c7"));
        assertEquals(List.of("loaded {creativeId=c7}"), events.take());
        assertTrue(adapter.isAdAvailable(AD));
        adapter.showAd(AD, activity, events);
        idle();
        // close(true) ends the show with a reward, which gives opened, rewarded and closed.
        InMobiInterstitial.latest().close(true);
        assertEquals(List.of("opened", "rewarded", "closed"), events.take());

        // A shown ad is used up, so a second show fails as not ready.
        adapter.showAd(AD, activity, events);
        assertEquals(List.of("showFailed 1000 InMobi rewarded video ad is not ready"), events.take());

        // An empty creative id gives a loaded event with no extras.
        assertTrue(load().fill(""));
        assertEquals(List.of("loaded"), events.take());
        // destroyAd drops the loaded ad, so isAdAvailable turns false.
        adapter.destroyAd(AD);
        assertFalse(adapter.isAdAvailable(AD));
    }

    @Test
    public void onlyNoFillMapsToNoFillAndTheCodeIsAlways1000() {
        // Only NO_FILL maps to the NO_FILL type, and any other status is INTERNAL. The code is
        // 1000 either way, and a null message is replaced by the status name.
        load().fail(new InMobiAdRequestStatus(StatusCode.NO_FILL, "nothing to serve"));
        load().fail(new InMobiAdRequestStatus(StatusCode.INTERNAL_ERROR, null));
        assertEquals(List.of("loadFailed ADAPTER_ERROR_TYPE_NO_FILL 1000 nothing to serve",
                "loadFailed ADAPTER_ERROR_TYPE_INTERNAL 1000 INTERNAL_ERROR"), events.take());
    }

    @Test
    public void biddingDataComesFromTheNetworkAdapter() {
        // Bidding fails until an initialised network adapter is set. After that, that adapter's
        // token is returned.
        adapter.collectBiddingData(AD, activity, events);
        InMobiAdapter network = new InMobiAdapter();
        network.init(AD, activity, null);
        adapter.setNetworkAdapter(network);
        adapter.collectBiddingData(AD, activity, events);
        assertEquals(List.of("bidFailed Network adapter is null", "bid [token]"), events.take());
    }
}
