/*
 * Test double for the mediation host's rewarded-video, banner and bidding callbacks: each callback
 * appends one line to events, and take drains them so each step checks only its own lines. The
 * banner load overload also keeps the view and layout params, so tests can inspect the banner
 * after a load.
 */
package com.ironsource.adapters;

import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.bidding.BiddingDataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Plays the mediation host's listeners in the tests: records each callback as one line. */
public class AdEvents implements RewardedVideoAdListener, BannerAdListener, BiddingDataCallback {
    public final List<String> events = new ArrayList<>();
    public View bannerView;
    public FrameLayout.LayoutParams bannerParams;

    /** The lines recorded since the last call, then forgets them. */
    public List<String> take() {
        // Copies before clearing, so the returned list is unaffected by later callbacks.
        List<String> out = new ArrayList<>(events);
        events.clear();
        return out;
    }

    @Override public void onAdLoadSuccess() { events.add("loaded"); }
    @Override public void onAdLoadSuccess(Map<String, Object> extraData) { events.add("loaded " + extraData); }
    @Override public void onAdLoadSuccess(View adView, FrameLayout.LayoutParams layoutParams) {
        bannerView = adView;
        bannerParams = layoutParams;
        // Records the size from the layout params, e.g. "loaded 320x50" for a standard banner.
        events.add("loaded " + layoutParams.width + "x" + layoutParams.height);
    }
    @Override public void onAdLoadFailed(AdapterErrorType type, int code, String message) {
        events.add("loadFailed " + type + " " + code + " " + message);
    }
    @Override public void onAdOpened() { events.add("opened"); }
    @Override public void onAdStarted() { events.add("started"); }
    @Override public void onAdVisible() { events.add("visible"); }
    @Override public void onAdShowFailed(int code, String message) { events.add("showFailed " + code + " " + message); }
    @Override public void onAdClicked() { events.add("clicked"); }
    @Override public void onAdRewarded() { events.add("rewarded"); }
    @Override public void onAdClosed() { events.add("closed"); }
    /**
     * Only the keys of the bidding data are recorded; values are not checked.
     */
    @Override public void onSuccess(Map<String, Object> biddingData) { events.add("bid " + biddingData.keySet()); }
    @Override public void onFailure(String message) { events.add("bidFailed " + message); }
}
