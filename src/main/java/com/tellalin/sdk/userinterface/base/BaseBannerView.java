/*
 * Abstract base for banner controllers: it holds a context and the campaign being shown, and acts
 * as both click listener and MraidListener. Subclasses implement the bridge callbacks (lifecycle,
 * page, sensor, location, volume, scale, resize and expand properties). They also implement the
 * fire* and evaluateJs methods that push events and scripts back to the creative.
 */
package com.tellalin.sdk.userinterface.base;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.tellalin.nexagemraid.MraidListener;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.base.state.BannerState;
import com.tellalin.sdk.utils.StringUtils2;

/**
 * Controller of a banner creative: receives the MRAID bridge's calls and its view's clicks.
 */
public abstract class BaseBannerView implements View.OnClickListener, MraidListener {
    protected Context context;
    /**
     * Null until setAdCampaign is called; shouldShowInfoButton allows for that.
     */
    protected AdCampaign adCampaign;

    public BaseBannerView(Context context) {
        this.context = context;
    }

    public void setAdCampaign(AdCampaign adCampaign) {
        this.adCampaign = adCampaign;
    }

    public AdCampaign getAdCampaign() {
        return adCampaign;
    }

    /**
     * The info button is offered for campaigns that carry an offer id (feedback needs it).
     */
    public boolean shouldShowInfoButton() {
        // False both when there is no campaign yet and when its offer id is empty.
        return adCampaign != null && StringUtils2.isNotEmpty(adCampaign.getOfferId());
    }

    public abstract void pauseAd();

    public abstract void onVolumeChanged(float volume);

    protected abstract void onTimeElapsed(long millis);

    public abstract void onLocationChanged(Location location);

    public abstract void injectScript(String script);

    public abstract void onSensorData(String sensor, float x, float y, float z);

    public abstract void setElementVisibility(String tag, int visibility);

    public abstract void onCustomEvent(String name, String data);

    /**
     * Takes category, message and email; the offer id, which the info button requires, is
     * available through adCampaign.
     */
    public abstract void submitFeedback(String category, String message, String email);

    protected abstract void onReset();

    public abstract void onReady();

    public abstract void onScaleChanged(float scale);

    public abstract void onExpandProperties(String name, String value);

    public abstract void onResizeProperties(String name, String value);

    public abstract boolean isInfoPopupVisible();

    public abstract void onPageReady();

    public abstract void onPageLoaded();

    public abstract void onPageFinished();

    /**
     * The current MRAID state as one of the BannerState values.
     */
    public abstract BannerState getBannerState();

    /**
     * Each fire* method takes its event payload as a single string.
     */
    public abstract void fireReady(String s);

    public abstract void fireError(String s);

    public abstract void fireStateChange(String s);

    public abstract void fireSizeChange(String s);

    public abstract void fireViewableChange(String s);

    public abstract void fireKeyboardChange(String s);

    public abstract void fireEvent(String s);

    public abstract void fireAudioVolume(String s);

    public abstract void fireMediaEvent(String s);

    public abstract void evaluateJs(String js);
}
