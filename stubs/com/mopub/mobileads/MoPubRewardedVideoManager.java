// Stand-in for com.mopub.mobileads.MoPubRewardedVideoManager (mediation SDK): where rewarded-video custom
// events report. Records each report as "<event> <class simple name> <network id>[ <detail>]" in
// calls, so tests and the example can read them.
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike MoPub, which passes these events on to the app's rewarded-video listener, this stub calls
 * no listener and only appends each event to calls, on the caller's thread.
 */
public final class MoPubRewardedVideoManager {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private MoPubRewardedVideoManager() {
    }

    private static void record(String event, Class<?> customEvent, String networkId, String detail) {
        calls.add(event + " " + customEvent.getSimpleName() + " " + networkId + (detail == null ? "" : " " + detail));
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> customEvent, String networkId) {
        record("LoadSuccess", customEvent, networkId, null);
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> customEvent, String networkId,
                                                  MoPubErrorCode errorCode) {
        record("LoadFailure", customEvent, networkId, String.valueOf(errorCode));
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> customEvent, String networkId,
                                                    MoPubErrorCode errorCode) {
        record("PlaybackError", customEvent, networkId, String.valueOf(errorCode));
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> customEvent, String networkId) {
        record("Started", customEvent, networkId, null);
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> customEvent, String networkId,
                                                MoPubReward reward) {
        record("Completed", customEvent, networkId, reward.getAmount() + " " + reward.getLabel());
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> customEvent, String networkId) {
        record("Clicked", customEvent, networkId, null);
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> customEvent, String networkId) {
        record("Closed", customEvent, networkId, null);
    }
}
