// Stand-in for com.mopub.nativeads.VideoNativeAd (mediation SDK): a native ad with media the host
// renders into a MediaLayout; destroyed = invalidated.
package com.mopub.nativeads;

import android.view.View;

public abstract class VideoNativeAd extends BaseNativeAd {
    private boolean invalidated;

    @Override
    public void prepare(View view) {
    }

    public void render(MediaLayout mediaLayout) {
    }

    @Override
    public void clear(View view) {
    }

    @Override
    public void destroy() {
        invalidated = true;
    }

    public boolean isInvalidated() {
        return invalidated;
    }
}
