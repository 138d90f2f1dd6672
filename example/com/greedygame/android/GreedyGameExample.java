/*
 * Runs the campaign SDK inside a Robolectric activity against a local campaign server, whose URL
 * reaches the SDK through a system property. After init, the test polls the main looper until the
 * listener records a state, then prints two units' paths, shows a float unit and checks by tag
 * that it reached the content view. The state field is the only data shared between the listener
 * callbacks and the polling loop.
 */
package com.greedygame.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.greedygame.android.agent.AdOptions;
import com.greedygame.android.agent.GreedyGameImpl;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.server.CampaignServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The game's part: it starts the campaign SDK, waits for a campaign and asks for its units. */
@RunWith(RobolectricTestRunner.class)
public class GreedyGameExample {

    /**
     * It is volatile because the callbacks may write it on a thread other than the polling loop's.
     * Empty means no result callback has arrived yet, and onFound never sets it.
     */
    private volatile String state = "";

    @Test
    public void run() throws Exception {
        CampaignServer server = CampaignServer.start();
        System.setProperty("greedygame_base_url", server.url());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        GreedyGameImpl sdk = new GreedyGameImpl(game, new AdOptions(Arrays.asList("float-1", "native-1"), "unity", "2021.3"));
        CampaignStateListener listener = new CampaignStateListener() {
            public void onFound() { System.out.println("campaign found"); }
            public void onUnavailable() { state = "unavailable"; }
            public void onAvailable(String campaignId) { state = "available " + campaignId; }
            public void onError(String error) { state = "error " + error; }
        };
        // The listener is set before init so no early callback is missed.
        sdk.setCampaignStateListener(listener);
        sdk.init();
        // The loop runs at most 1000 rounds of idle plus a 10 ms sleep, about 10 s, and stops as
        // soon as any callback sets state. If none arrives, the print below shows an empty state.
        for (int i = 0; i < 1000 && state.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("campaign " + state);
        System.out.println("float-1 path: " + sdk.getPath("float-1"));
        System.out.println("native-1 path: " + sdk.getPath("native-1"));
        sdk.showFloat(game, "float-1");
        android.view.ViewGroup content = game.findViewById(android.R.id.content);
        // A non-null view found with tag "float-1" under the content view means showFloat attached
        // the float for that unit.
        System.out.println("float shown: " + (content.findViewWithTag("float-1") != null));
        sdk.removeAllFloat();
        server.stop();
    }
}
