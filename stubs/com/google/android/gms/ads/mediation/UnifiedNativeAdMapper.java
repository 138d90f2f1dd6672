// Stand-in for com.google.android.gms.ads.mediation.UnifiedNativeAdMapper (the ad service's SDK): a
// native ad as an adapter hands it to the host, with the host's hooks for impressions, clicks and
// view tracking (adapters override them).
package com.google.android.gms.ads.mediation;

import android.view.View;

import java.util.Map;

public class UnifiedNativeAdMapper {

    private boolean overrideClickHandling;
    private boolean hasVideoContent;
    private View mediaView;
    private boolean overrideImpressionRecording;

    public void setOverrideClickHandling(boolean overrideClickHandling) {
        this.overrideClickHandling = overrideClickHandling;
    }

    public boolean getOverrideClickHandling() {
        return overrideClickHandling;
    }

    public void setHasVideoContent(boolean hasVideoContent) {
        this.hasVideoContent = hasVideoContent;
    }

    public boolean hasVideoContent() {
        return hasVideoContent;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public View getMediaView() {
        return mediaView;
    }

    public void setOverrideImpressionRecording(boolean overrideImpressionRecording) {
        this.overrideImpressionRecording = overrideImpressionRecording;
    }

    public boolean getOverrideImpressionRecording() {
        return overrideImpressionRecording;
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
