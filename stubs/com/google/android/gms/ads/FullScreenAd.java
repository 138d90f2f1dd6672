// Part of the ad-service stand-in: what the stand-in's full-screen ads (interstitial, rewarded,
// app-open) share. show() with an activity that is not finishing posts to the main looper:
// showed, impression (then a paid event when the unit id names one), the reward for a rewarded
// ad, then dismissed, as a user watching to the end and closing the ad would cause. A second show
// fails with code 1, "The ad has already been shown.".
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    protected void show(Activity activity, Runnable reward) {
        FullScreenContentCallback cb = fullScreenContentCallback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cb == null) return;
            if (shown || activity == null || activity.isFinishing()) {
                cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                return;
            }
            shown = true;
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
            long micros = StandInAdUnits.paidMicros(adUnitId);
            if (micros >= 0 && onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(micros));
            if (reward != null) reward.run();
            cb.onAdDismissedFullScreenContent();
        });
    }
}
