// Stand-in for com.mopub.mobileads.CustomEventBanner (mediation SDK): base of the banner custom events
// the mediation host loads by class name; the host passes its listener to the load.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class CustomEventBanner {

    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerClicked();

        void onBannerExpanded();

        void onBannerCollapsed();
    }

    public abstract void loadBanner(Context context, CustomEventBannerListener listener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras);

    public abstract void onInvalidate();
}
