// Stand-in for com.google.android.gms.ads.BaseAdView (the ad service's SDK): a banner view. loadAd
// without a size fails with ERROR_CODE_INVALID_REQUEST; otherwise it follows StandInAdUnits' rule
// for its ad unit id. A filled view measures to its AdSize and, once attached to a window, makes
// its impression (onAdImpression, then a paid event when the id names one).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Banner view with no network, rendering or click events: the ad unit id alone decides the load
 * result, the impression and the paid event, all through StandInAdUnits.
 */
public abstract class BaseAdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean loaded;
    private boolean impressed;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * Without a size or an id, this posts an invalid-request failure, whereas the real view throws
     * IllegalStateException from loadAd.
     */
    public void loadAd(AdRequest request) {
        StandInAdUnits.load(adSize == null ? null : adUnitId, new StandInAdUnits.Outcome() {
            @Override
            public void filled(ResponseInfo info) {
                if (destroyed) return;
                responseInfo = info;
                loaded = true;
                if (adListener != null) adListener.onAdLoaded();
                if (isAttachedToWindow()) impression();
            }

            @Override
            public void failed(LoadAdError error) {
                if (!destroyed && adListener != null) adListener.onAdFailedToLoad(error);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) new Handler(Looper.getMainLooper()).post(this::impression);
    }

    private void impression() {
        // An impression here needs only attachment to a window, not the on-screen visibility the
        // real SDK checks.
        if (impressed || destroyed || !isAttachedToWindow()) return;
        impressed = true;
        if (adListener != null) adListener.onAdImpression();
        long micros = StandInAdUnits.paidMicros(adUnitId);
        if (micros >= 0 && onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(micros));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = adSize == null ? 0 : Math.round(adSize.getWidth() * density);
        int h = adSize == null ? 0 : Math.round(adSize.getHeight() * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }
}
