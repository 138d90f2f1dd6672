// Stand-in for the com.inmobi ad network's full-screen (and rewarded) ad of one placement. load(markup)
// waits until a test or an example plays the network: fill(creativeId) loads it, fail(status) fails
// it. show() on a ready ad displays it (will display, displayed, impression), else display failed;
// while shown, click() and close(watchedToEnd) act as the user. latest() is the ad made last.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Collections;

public class InMobiInterstitial {
    private static InMobiInterstitial latest;

    private final long placementId;
    private final InterstitialAdEventListener listener;
    private byte[] markup;
    private AdMetaInfo loaded;
    private boolean showing;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
        latest = this;
    }

    public static InMobiInterstitial latest() {
        return latest;
    }

    public void load(byte[] markup) {
        this.markup = markup;
        loaded = null;
    }

    public boolean isReady() {
        return loaded != null && !showing;
    }

    public void show() {
        if (!isReady()) {
            listener.onAdDisplayFailed(this);
            return;
        }
        showing = true;
        listener.onAdWillDisplay(this);
        listener.onAdDisplayed(this, loaded);
        listener.onAdImpression(this);
    }

    /** The network answers the pending load with an ad; false when no load is pending. */
    public boolean fill(String creativeId) {
        if (markup == null) {
            return false;
        }
        markup = null;
        loaded = new AdMetaInfo(creativeId);
        listener.onAdLoadSucceeded(this, loaded);
        return true;
    }

    /** The network fails the pending load; false when no load is pending. */
    public boolean fail(InMobiAdRequestStatus status) {
        if (markup == null) {
            return false;
        }
        markup = null;
        listener.onAdLoadFailed(this, status);
        return true;
    }

    public void click() {
        if (showing) {
            listener.onAdClicked(this, Collections.emptyMap());
            listener.onUserLeftApplication(this);
        }
    }

    /** The user closes the shown ad; one who watched it to the end unlocks the placement's reward. */
    public void close(boolean watchedToEnd) {
        if (!showing) {
            return;
        }
        if (watchedToEnd) {
            listener.onRewardsUnlocked(this, Collections.<Object, Object>singletonMap("placement", placementId));
        }
        showing = false;
        loaded = null;
        listener.onAdDismissed(this);
    }
}
