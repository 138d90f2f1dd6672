/*
 * Wraps one Tellalin native ad for AdMob. Its click, impression, video and media view settings are
 * fixed once in the constructor, and the callbacks AdMob makes afterwards only log.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;

import java.util.Map;

/**
 * Adapts a TellalinNativeAd to the AdMob unified native format, keeping the Tellalin ad so
 * TellalinCustomNative.onDestroy can destroy it.
 */
public class TellalinCustomNativeMapper extends UnifiedNativeAdMapper {

    public final TellalinNativeAd tellalinNativeAd;

    public TellalinCustomNativeMapper(Context context, TellalinNativeAd tellalinNativeAd) {
        super();
        this.tellalinNativeAd = tellalinNativeAd;
        // With click handling overridden, clicks are left to the Tellalin ad and AdMob does not
        // route them to handleClick.
        setOverrideClickHandling(true);
        // Video content is flagged when the campaign has no interstitial creative.
        setHasVideoContent(TextUtils.isEmpty(this.tellalinNativeAd.getAdCampaign().getInterstitialCreative(context)));
        setMediaView(tellalinNativeAd.getMediaView(context));
        // Impression recording stays with AdMob, which then calls recordImpression; here that only
        // logs.
        setOverrideImpressionRecording(false);
    }


    @Override
    public void recordImpression() {
        Log.d(TellalinCustomNative.TAG, "recordImpression");
    }

    @Override
    public void handleClick(View view) {
        Log.d(TellalinCustomNative.TAG, "handleClick");
    }

    @Override
    public void trackViews(View containerView, Map<String, View> clickableAssetViews,
                           Map<String, View> nonClickableAssetViews) {
        // Super runs first so AdMob's own view tracking still happens before the log.
        super.trackViews(containerView, clickableAssetViews, nonClickableAssetViews);
        Log.d(TellalinCustomNative.TAG, "trackViews");
    }

    @Override
    public void untrackView(View view) {
        super.untrackView(view);
        Log.d(TellalinCustomNative.TAG, "untrackView");
    }
}
