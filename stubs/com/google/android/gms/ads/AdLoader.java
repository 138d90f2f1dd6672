// Stand-in for the ad service's AdLoader (native ads): loadAd follows StandInAdUnits' rule for
// the unit id, telling the native listener of a fill and the AdListener of a failure.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Native-ad loader that ignores its context and the AdRequest, unlike the real loader, which sends
 * the request to the service; the unit id alone decides the outcome.
 */
public class AdLoader {
    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        StandInAdUnits.load(builder.adUnitId, new StandInAdUnits.Outcome() {
            @Override
            public void filled(ResponseInfo info) {
                if (builder.nativeListener != null) builder.nativeListener.onNativeAdLoaded(new NativeAd(info));
            }

            @Override
            public void failed(LoadAdError error) {
                if (builder.adListener != null) builder.adListener.onAdFailedToLoad(error);
            }
        });
    }
}
