// Stand-in for the net.pubnative ad network's rewarded ad of one zone. prepareAd(serverData) waits until a
// test or an example plays the network: fill() loads it, fail(error) fails it. show() on a ready ad
// opens it; while shown, click() and close(watchedToEnd) act as the user. latest() is the ad made last.
package net.pubnative.lite.sdk.rewarded;

import android.content.Context;

public class HyBidRewardedAd {
    public interface Listener {
        void onRewardedLoaded();

        void onRewardedLoadFailed(Throwable error);

        void onRewardedOpened();

        void onRewardedClosed();

        void onRewardedClick();

        void onReward();
    }

    private static HyBidRewardedAd latest;

    private final String zoneId;
    private Listener listener;
    private String serverData;
    private boolean ready;
    private boolean showing;

    public HyBidRewardedAd(Context context, String zoneId, Listener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
        latest = this;
    }

    public static HyBidRewardedAd latest() {
        return latest;
    }

    public void prepareAd(String serverData) {
        this.serverData = serverData;
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (ready && listener != null) {
            ready = false;
            showing = true;
            listener.onRewardedOpened();
        }
    }

    public void destroy() {
        serverData = null;
        ready = false;
        showing = false;
        listener = null;
    }

    /** The network answers the pending prepareAd with the ad; false when none is pending. */
    public boolean fill() {
        if (serverData == null || listener == null) {
            return false;
        }
        serverData = null;
        ready = true;
        listener.onRewardedLoaded();
        return true;
    }

    /** The network fails the pending prepareAd with error; false when none is pending. */
    public boolean fail(Throwable error) {
        if (serverData == null || listener == null) {
            return false;
        }
        serverData = null;
        listener.onRewardedLoadFailed(error);
        return true;
    }

    public void click() {
        if (showing) {
            listener.onRewardedClick();
        }
    }

    /** The user closes the shown ad; one who watched it to the end earns the reward first. */
    public void close(boolean watchedToEnd) {
        if (!showing) {
            return;
        }
        showing = false;
        if (watchedToEnd) {
            listener.onReward();
        }
        listener.onRewardedClosed();
    }
}
