// Stand-in for com.mopub.nativeads.BaseNativeAd (mediation SDK): a loaded native ad the host renders
// into its views (prepare), clears and destroys. notifyAdImpressed records each impression the ad
// reports in impressions, for tests and the example.
package com.mopub.nativeads;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseNativeAd {

    public interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();
    }

    /**
     * One entry (the ad) per reported impression.
     */
    public static final List<BaseNativeAd> impressions = new CopyOnWriteArrayList<>();

    private NativeEventListener nativeEventListener;

    public void setNativeEventListener(NativeEventListener listener) {
        this.nativeEventListener = listener;
    }

    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();

    protected final void notifyAdImpressed() {
        impressions.add(this);
    }
}
