// Stand-in for com.mopub.mobileads.MoPubView (mediation SDK): a banner view. loadAd answers on the main
// thread: loaded for a 32-hex-digit ad unit id, else failed with MISSING_AD_UNIT_ID.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
    }

    private String adUnitId;
    private BannerAdListener listener;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike MoPub, which requests an ad from its server, this stub makes no network call: the
     * id's format alone picks loaded or failed.
     */
    public void loadAd() {
        final boolean valid = adUnitId != null && adUnitId.matches("[0-9a-fA-F]{32}");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (valid) listener.onBannerLoaded(MoPubView.this);
                else listener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
