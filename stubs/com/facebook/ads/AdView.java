// Stand-in for com.facebook.ads.AdView (the ad service's SDK): a banner view. loadAd answers on the
// main thread: loaded for a placement id of the form <digits>_<digits>, else a no-fill error.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        final boolean valid = adSize != null && placementId != null && placementId.matches("\\d+_\\d+");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (valid) listener.onAdLoaded(AdView.this);
                else listener.onError(AdView.this, new AdError("No fill for " + placementId));
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
