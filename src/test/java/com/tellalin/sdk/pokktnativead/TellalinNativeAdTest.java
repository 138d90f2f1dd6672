/*
 * Robolectric tests of the native ad's media view, built from a campaign with hand-made JSON ad
 * data: an HTML creative campaign or a plain data campaign for video. They check that the returned
 * layout gets id 1016, and that its player fragment is added to the activity's fragment manager
 * only once the layout is attached and is removed on destroy. They also check that a video player
 * changes state when scrolled out of view and back. The view sits at the top of a vertical list
 * inside a ScrollView, followed by a tall filler, so scrolling can move it fully off screen.
 */
package com.tellalin.sdk.pokktnativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.a.e.t.NativeHtmlPlayerFragment;
import a.a.e.t.NativeVideoPlayerFragment;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tellalin.ads.AdResponse;
import com.tellalin.sdk.models.adcampaign.CreativeAdCampaign;
import com.tellalin.sdk.models.adcampaign.DataAdCampaign;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TellalinNativeAdTest {
    private Activity activity;
    private ScrollView scroll;
    private LinearLayout list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        scroll = new ScrollView(activity);
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        activity.setContentView(scroll);
    }

    private static TellalinNativeAd ad(boolean creative) throws Exception {
        // The creative flag picks the campaign type, and that type decides whether getMediaView
        // returns an HTML layout or a video layout.
        DataAdCampaign campaign = creative ? new CreativeAdCampaign(2, "http://127.0.0.1:9/c.html", 0) : new DataAdCampaign(1);
        campaign.setAdData(new AdResponse(new JSONObject("{\"offerId\":\"o1\",\"media\":[{\"url\":\"http://127.0.0.1:9/v.mp4\"}]}")));
        TellalinNativeAd ad = new TellalinNativeAd();
        ad.setAdCampaign(campaign);
        return ad;
    }

    /** Puts the view into the list (100 px high) followed by a long filler, and lays it out. */
    private void attach(View v) {
        // The ad view takes the top 100 px; the 5000 px filler below it gives the ScrollView
        // enough range to move the ad fully out of view.
        list.addView(v, new LinearLayout.LayoutParams(200, 100));
        View filler = new View(activity);
        list.addView(filler, new LinearLayout.LayoutParams(200, 5000));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scrollTo(int y) {
        // The scroll happens on the ScrollView, but the visibility handling listens on the view
        // tree observer, which is called next.
        scroll.scrollTo(0, y);
        idle();
        // the window dispatches the scroll on its next draw, which Robolectric does not run
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    @Test
    public void creativeGivesHtmlLayoutWhoseFragmentIsAddedOnAttachAndRemovedOnDestroy() throws Exception {
        TellalinNativeAd ad = ad(true);
        TellalinNativeAdLayout layout = (TellalinNativeAdLayout) ad.getMediaView(activity);
        assertEquals(1016, layout.getId());
        // Builds the layout without attaching it; the next assertions show that no fragment exists
        // yet.
        assertFalse(layout.isVideo);
        idle();
        assertNull(activity.getFragmentManager().findFragmentById(1016));

        attach(layout);
        // Attaching the layout to the window adds the HTML player fragment under the layout's id.
        assertTrue(activity.getFragmentManager().findFragmentById(1016) instanceof NativeHtmlPlayerFragment);
        assertTrue(layout.ad.isAdded());

        // Destroying the ad removes the fragment from the manager and clears the layout's
        // reference to it.
        ad.destroy();
        idle();
        assertNull(activity.getFragmentManager().findFragmentById(1016));
        assertNull(layout.ad);
    }

    @Test
    public void videoPlayerPausesWhenScrolledOutOfViewAndResumesInView() throws Exception {
        TellalinNativeAdLayout layout = (TellalinNativeAdLayout) ad(false).getMediaView(activity);
        assertTrue(layout.isVideo);
        attach(layout);
        NativeVideoPlayerFragment player = layout.player;
        // For a data campaign, the video player fragment is the one registered under the layout's
        // id.
        assertTrue(activity.getFragmentManager().findFragmentById(1016) == player);

        scrollTo(1);
        // At 1 px the 100 px view is still almost fully visible, so the player keeps the state the
        // test expects for an on-screen view.
        assertEquals(1, player.playerState.getState());
        scrollTo(1000);
        // At 1000 px the view (rows 0–100) lies wholly above the visible area, so the player moves
        // to the other state and the layout records that the scroll caused the pause.
        assertEquals(2, player.playerState.getState());
        assertTrue(layout.isPausedDuetoScroll);
        scrollTo(0);
        // Scrolling back to 0 restores the first state and clears the scroll flag.
        assertEquals(1, player.playerState.getState());
        assertFalse(layout.isPausedDuetoScroll);
    }

    @Test
    public void setMediaViewRefusesWhilePlayerInUse() throws Exception {
        TellalinNativeAd ad = ad(true);
        TellalinNativeAdLayout first = new TellalinNativeAdLayout(activity);
        list.addView(first, new LinearLayout.LayoutParams(200, 100));
        // An attached layout is accepted; after idling, its id is 1016 and the ad's fragment is
        // registered under it.
        assertTrue(ad.setMediaView(first, activity));
        idle();
        assertEquals(1016, first.getId());
        assertTrue(activity.getFragmentManager().findFragmentById(1016) == ad.ad);

        // A second layout is refused while the first one's player is still in use.
        assertFalse(ad.setMediaView(new TellalinNativeAdLayout(activity), activity));
    }
}
