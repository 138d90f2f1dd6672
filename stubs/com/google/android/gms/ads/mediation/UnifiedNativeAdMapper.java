// Stand-in for com.google.android.gms.ads.mediation.UnifiedNativeAdMapper (the ad service's SDK): a
// native ad as an adapter hands it to the host, with the host's hooks for impressions, clicks and
// view tracking (adapters override them).
package com.google.android.gms.ads.mediation;

import android.view.View;

import java.util.Map;

public class UnifiedNativeAdMapper {

    private boolean hasVideoContent;

    /** The host reads this flag in its own click flow, which the stand-in does not run. */
    public void setOverrideClickHandling(boolean overrideClickHandling) {
    }

    public void setHasVideoContent(boolean hasVideoContent) {
        this.hasVideoContent = hasVideoContent;
    }

    public boolean hasVideoContent() {
        return hasVideoContent;
    }

    /** The host shows this view in its own ad layout, which the stand-in does not build. */
    public void setMediaView(View mediaView) {
    }

    /** The host reads this flag in its own impression flow, which the stand-in does not run. */
    public void setOverrideImpressionRecording(boolean overrideImpressionRecording) {
    }

    /** Called by the host when it counts an impression and the adapter records them itself. */
    public void recordImpression() {
    }

    /** Called by the host on a click when the adapter handles clicks itself. */
    public void handleClick(View view) {
    }

    /** Called by the host once the ad's views are on screen; the host tracks them itself. */
    public void trackViews(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
    }

    /** Called by the host when the ad's views leave the screen. */
    public void untrackView(View view) {
    }
}
