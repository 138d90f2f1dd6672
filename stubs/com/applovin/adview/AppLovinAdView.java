// Stand-in for the com.applovin ad network's banner view: a FrameLayout of one ad size. renderAd shows
// an ad in it (display listener: adDisplayed); a click on the view with an ad in it reports adClicked
// and adLeftApplication; destroy removes the ad (adHidden) and the listeners.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends FrameLayout {
    private final AppLovinAdSize size;
    private AppLovinAd ad;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdViewEventListener eventListener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        this.size = size;
        setOnClickListener(v -> {
            if (ad != null && clickListener != null) {
                clickListener.adClicked(ad);
            }
            if (ad != null && eventListener != null) {
                eventListener.adLeftApplication(ad, this);
            }
        });
    }

    public AppLovinAdSize getSize() {
        return size;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
        eventListener = listener;
    }

    public void renderAd(AppLovinAd ad) {
        this.ad = ad;
        removeAllViews();
        TextView content = new TextView(getContext());
        content.setText("ad " + size + " for zone " + ad.getZoneId());
        addView(content);
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
    }

    /** The ad shown in this view, or null. */
    public AppLovinAd getAd() {
        return ad;
    }

    public void destroy() {
        removeAllViews();
        if (ad != null && displayListener != null) {
            displayListener.adHidden(ad);
        }
        ad = null;
        displayListener = null;
        clickListener = null;
        eventListener = null;
    }
}
