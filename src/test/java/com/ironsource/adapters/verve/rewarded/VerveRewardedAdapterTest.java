/*
 * Robolectric tests for a second network's rewarded adapter. The same AdEvents listener collects
 * callbacks as strings. After loadAd, the test fetches the network's rewarded object with latest()
 * and drives it with fill(), fail() or close(). The tests check the missing-parameter errors, the
 * load-show-reward cycle, how load errors map to codes and where bidding data comes from.
 */
package com.ironsource.adapters.verve.rewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ironsource.adapters.AdEvents;
import com.ironsource.adapters.verve.VerveAdapter;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

import net.pubnative.lite.sdk.HyBidError;
import net.pubnative.lite.sdk.HyBidErrorCode;
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerveRewardedAdapterTest {
    private static final AdData AD = data("<bid markup>", "zone-1");

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final VerveRewardedAdapter adapter = new VerveRewardedAdapter(new NetworkSettings("Verve"));
    private final AdEvents events = new AdEvents();

    private static AdData data(String serverData, String zoneId) {
        // A null zone id gives no config map, while an empty one gives a map with an empty value.
        return new AdData(serverData, zoneId == null ? null : Collections.singletonMap("zoneId", zoneId), null);
    }

    private HyBidRewardedAd load() {
        adapter.loadAd(AD, activity, events);
        // latest() is read straight after loadAd with no looper idle, so the object already exists
        // when the call returns.
        return HyBidRewardedAd.latest();
    }

    @Test
    public void missingZoneIdOrServerDataFails1002() {
        // A null or empty zone id fails as missing zoneId. Null server data with a valid zone
        // fails as missing serverData.
        adapter.loadAd(data("m", null), activity, events);
        adapter.loadAd(data("m", ""), activity, events);
        adapter.loadAd(data(null, "zone-1"), activity, events);
        assertEquals(List.of("loadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 Missing params - zoneId",
                "loadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 Missing params - zoneId",
                "loadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 Missing params - serverData"), events.take());
    }

    @Test
    public void loadShowRewardCloseThenNotReady() {
        // Showing before any load fails with 1001 "Ad is not available".
        adapter.showAd(AD, activity, events);
        assertEquals(List.of("showFailed 1001 Ad is not available"), events.take());

        HyBidRewardedAd ad = load();
        assertTrue(ad.fill());
        assertTrue(adapter.isAdAvailable(AD));
        adapter.showAd(AD, activity, events);
        ad.close(true);
        // Events wait for take(), so the loaded event from fill() comes first, followed by the
        // show's opened, rewarded and closed.
        assertEquals(List.of("loaded", "opened", "rewarded", "closed"), events.take());

        // After one show the ad is gone, and the next show fails the same way as before a load.
        adapter.showAd(AD, activity, events);
        assertEquals(List.of("showFailed 1001 Ad is not available"), events.take());

        assertTrue(load().fill());
        adapter.destroyAd(AD);
        assertFalse(adapter.isAdAvailable(AD));
    }

    @Test
    public void loadErrorsKeepTheNetworkCodeElse1000() {
        // A network error keeps its own code (1 for NO_FILL) but is still typed INTERNAL. Any
        // other exception gets 1000 with its message, and a null error gets 1000 "Unknown error".
        load().fail(new HyBidError(HyBidErrorCode.NO_FILL));
        load().fail(new IllegalStateException("bad markup"));
        load().fail(null);
        assertEquals(List.of("loadFailed ADAPTER_ERROR_TYPE_INTERNAL 1 No fill",
                "loadFailed ADAPTER_ERROR_TYPE_INTERNAL 1000 bad markup",
                "loadFailed ADAPTER_ERROR_TYPE_INTERNAL 1000 Unknown error"), events.take());
    }

    @Test
    public void biddingDataComesFromTheNetworkAdapter() {
        // Bidding fails until an initialised network adapter is set. After that, its token is
        // returned.
        adapter.collectBiddingData(AD, activity, events);
        VerveAdapter network = new VerveAdapter();
        network.init(AD, activity, null);
        adapter.setNetworkAdapter(network);
        adapter.collectBiddingData(AD, activity, events);
        assertEquals(List.of("bidFailed Network adapter is null", "bid [token]"), events.take());
    }
}
