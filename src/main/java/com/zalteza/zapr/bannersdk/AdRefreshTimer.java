package com.zalteza.zapr.bannersdk;

import android.os.CountDownTimer;

/**
 * Counts down to a banner's next refresh, keeping the remaining time on the ad so that a paused
 * refresh can resume.
 */
public class AdRefreshTimer extends CountDownTimer {

    private final ZaprBannerAd mAd;
    private final boolean mForceLoad;

    public AdRefreshTimer(ZaprBannerAd ad, long millisInFuture, long countDownInterval, boolean forceLoad) {
        super(millisInFuture, countDownInterval);
        mAd = ad;
        mForceLoad = forceLoad;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mAd.setAdRefreshRemainingTime(millisUntilFinished);
    }

    /**
     * Loads when forced, or when the view is shown and the screen is on; otherwise keeps 0 so a
     * later visibility change or screen-on resumes the refresh.
     */
    @Override
    public void onFinish() {
        mAd.setAdRefreshRemainingTime(-1);
        if (mForceLoad || (mAd.isShown() && ZaprBannerAd.isScreenOn(mAd.getContext()))) {
            mAd.loadAd();
        } else {
            mAd.setAdRefreshRemainingTime(0);
        }
    }
}
