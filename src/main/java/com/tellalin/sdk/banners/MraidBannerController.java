/*
 * Hosts an MRAID ad banner inside a container view and connects it to a BannerListener. show
 * builds a fresh layout, wraps its web views in a bridge and adds the layout to the container. The
 * layout then calls back into this class on load, expand, resize, close and unload, and each event
 * is forwarded to the listener as an expanded flag plus a state string such as "expanded",
 * "resized" or "default". The inject, evaluate and fire methods hand their strings to the bridge,
 * so they depend on show having run. Taps on tagged child views toggle an info popup or report a
 * click, and submitFeedback posts a Feedback and then tears the layout down.
 */
package com.tellalin.sdk.banners;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.tellalin.nexagemraid.MraidViewListener;
import com.tellalin.nexagemraid.bridge.MraidBridge;
import com.tellalin.nexagemraid.webview.MraidWebViews;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.Feedback;
import com.tellalin.sdk.net.SubmitFeedbackTask;
import com.tellalin.sdk.userinterface.base.BaseBannerView;
import com.tellalin.sdk.userinterface.base.state.BannerState;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.sdk.utils.TellalinStorage;

import java.util.Arrays;

/**
 * Passes itself as both listeners in setListeners, so the layout's view clicks and MRAID events
 * all arrive on this one object.
 */
class MraidBannerController extends BaseBannerView implements MraidViewListener {

    /**
     * Optional; every forwarding call checks it for null, so events are silently dropped until
     * setBannerListener is called.
     */
    private BannerListener mBannerListener;
    private TellalinMRAIDViewLayout tellalinMRAIDViewLayout;
    private MraidBridge mMraidBridge;
    /**
     * Held so submitFeedback can attach the campaign's offer id; it stays null until show runs.
     */
    private AdCampaign adCampaign=null;
    public MraidBannerController(Context context) {
        super(context);
    }

    @Override
    public void pauseAd() {
        mMraidBridge.pause();
    }

    @Override
    public void onVolumeChanged(float f) {

    }

    @Override
    protected void onTimeElapsed(long l) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onClick(View view) {
         // The view's tag names which child was tapped, and any other tag falls through to the
         // default case and is ignored.
         switch ((String) view.getTag()) {
            case "tellalin_tag_trigger_info_button":
                if(tellalinMRAIDViewLayout!=null){
                    // Acts as a toggle. Showing the popup reports true so the host can treat the
                    // banner as expanded, and hiding it reports false.
                    if(!isInfoPopupVisible()) {

                        if (mBannerListener != null) {
                            mBannerListener.bannerExpandedOrResized(true);
                        }
                        setElementVisibility("tellalin_tag_info_pop_up", android.view.View.VISIBLE);
                    } else {

                        if (mBannerListener != null) {
                            mBannerListener.bannerExpandedOrResized(false);
                        }
                        setElementVisibility("tellalin_tag_info_pop_up", android.view.View.GONE);

                    }

                }
                break;
            case "tellalin_tag_banner_web_view":
                if (mBannerListener != null) {
                    mBannerListener.bannerClicked();
                }
                break;
            default:
                break;
        }
    }

    void setBannerListener(BannerListener bannerListener){
        mBannerListener=bannerListener;
    }

    /**
     * Sets the campaign on this object and on the base class, clears any previous layout, builds a
     * new one and attaches it to viewGroup.
     */
    void show(final AdCampaign adCampaign, final ViewGroup viewGroup ){
        this.adCampaign=adCampaign;
        super.setAdCampaign(adCampaign);
        // A layout left from an earlier show is taken out of its container, emptied and its web
        // view destroyed before it is replaced.
        if(tellalinMRAIDViewLayout!=null) {
            Logger.e("[MRAIDHelper] Destroying again which suppose to be done earlier");
            if (tellalinMRAIDViewLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) tellalinMRAIDViewLayout.getParent()).removeView(tellalinMRAIDViewLayout);
            }
            tellalinMRAIDViewLayout.removeAllViews();
            tellalinMRAIDViewLayout.getWebView().destroy();
            tellalinMRAIDViewLayout=null;
        }
        tellalinMRAIDViewLayout = new TellalinMRAIDViewLayout(context, true);
        tellalinMRAIDViewLayout.setListeners(this, this);
        // The new layout takes the container's own layout params, so it is sized by the same rules
        // as the container.
        tellalinMRAIDViewLayout.setLayoutParams(viewGroup.getLayoutParams());
        // A new bridge is created on every show, over the web views of the current layout, and all
        // the fire methods below go through it.
        mMraidBridge = new MraidBridge(context,
                new MraidWebViews(context,
                        Arrays.asList(tellalinMRAIDViewLayout.webViews)));
        // The layout is added last, once its listeners and bridge are already wired.
        viewGroup.addView(tellalinMRAIDViewLayout);
    }

    @Override
    public void onBannerLoaded(TellalinMRAIDViewLayout nexageMRAIDViewLayout) {

        Logger.i("banner loaded!");

        // The base class decides per load whether the info button appears, and its visibility is
        // set before the listener hears of the load.
        if (shouldShowInfoButton()) {
            tellalinMRAIDViewLayout.showInfoButton();
            setElementVisibility("tellalin_tag_trigger_info_button", android.view.View.VISIBLE);
        } else {
            setElementVisibility("tellalin_tag_trigger_info_button", android.view.View.GONE);
        }

        if(mBannerListener!=null)   {
            mBannerListener.bannerLoaded();
        }
    }

    @Override
    public void onBannerLoadFailed(TellalinMRAIDViewLayout nexageMRAIDViewLayout, String error) {
        Logger.i("banner load failed and error message is: "+error);
        if(mBannerListener!=null)   {
            mBannerListener.bannerLoadFailed(error);
        }
    }

    @Override
    public void injectScript(String s) {
        // Passes the script straight to the bridge from the latest show.
        mMraidBridge.injectScript(s);
    }

    @Override
    public void onSensorData(String s, float v, float v1, float v2) {

    }

    @Override
    public void setElementVisibility(String s, int i) {
        // Only the trigger button and the popup are handled by tag, and any other name is ignored.
        switch (s) {
            case "tellalin_tag_trigger_info_button":
                tellalinMRAIDViewLayout.getImgBtnTriggerInfoPopUp().setVisibility(i);
                break;
            case "tellalin_tag_info_pop_up":
                // Only VISIBLE and GONE are acted on, so INVISIBLE or any other value leaves both
                // the button and the popup unchanged.
                if (i == android.view.View.VISIBLE) {
                    // Color 0 is fully transparent, so the filter leaves the trigger button
                    // untinted while the popup is open.
                    tellalinMRAIDViewLayout.getImgBtnTriggerInfoPopUp().setColorFilter(0);
                    tellalinMRAIDViewLayout.getTellalinInfoPopupView().setVisibility(i);

                } else if (i == android.view.View.GONE) {
                    // dim the trigger button while the popup is hidden
                    int alpha = 50;
                    // The int is appended as decimal text, so the string becomes "#50ffffff".
                    // parseColor reads eight hex digits as ARGB, which gives white with an alpha
                    // byte of 0x50, or 80 of 255.
                    int color = Color.parseColor("#" + alpha + "ffffff");
                    tellalinMRAIDViewLayout.getImgBtnTriggerInfoPopUp().setColorFilter(color);
                    tellalinMRAIDViewLayout.getTellalinInfoPopupView().setVisibility(i);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCustomEvent(String s, String s1) {

    }

    @Override
    public void submitFeedback(String category,String message,String email){
        // An empty stored ad id means no feedback is sent and the banner is left in place.
        String advertisingId = (TellalinStorage.getStore(context).getAdId());
        if (advertisingId.length() == 0) {
            Logger.d("Unable to get advertisingId,will not call submitFeedback api");
        } else {
            Feedback feedback = new Feedback();
            feedback.setMessage(message);
            feedback.setCategory(category);
            feedback.setEmail(email);
            // Without a campaign from show, the feedback goes out with no offer id set.
            if(adCampaign!=null){
                feedback.setOfferId(adCampaign.getOfferId());
            }
            feedback.setSource("0");
            // The task is given the application context rather than this view's context.
            new SubmitFeedbackTask(context.getApplicationContext(), feedback).execute();
            if(mBannerListener!=null){
                // The popup is about to close, so the banner is reported as no longer expanded.
                mBannerListener.bannerExpandedOrResized(false);
            }

            // tear down the banner once feedback has been sent
            if(tellalinMRAIDViewLayout!=null) {
                // The popup is closed first, then the children are removed and the layout is
                // released. Nulling the field afterwards makes isInfoPopupVisible return false and
                // lets the next show start fresh.
                tellalinMRAIDViewLayout.closeInfoPopup();
                tellalinMRAIDViewLayout.removeAllViews();
                tellalinMRAIDViewLayout.release();
                tellalinMRAIDViewLayout = null;
            }
        }
    }


    @Override
    public boolean onResizeRequested(TellalinMRAIDViewLayout nexageMRAIDViewLayout, int i, int i1, int i2, int i3) {
        if(mBannerListener!=null)   {
            mBannerListener.bannerExpandedOrResized(true);
            mBannerListener.bannerStateChanged("resized");
        }
        return true;
    }

    @Override
    protected void onReset() {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onScaleChanged(float v) {

    }

    @Override
    public void onBannerExpanded(TellalinMRAIDViewLayout nexageMRAIDViewLayout) {
        Logger.i("banner expanded!");

        if(mBannerListener!=null)   {
            mBannerListener.bannerExpandedOrResized(true);
            mBannerListener.bannerStateChanged("expanded");
        }
    }

    @Override
    public void fireReady(String s) {
        // Each fire method forwards its string unchanged to the bridge built in the most recent
        // show.
        mMraidBridge.fireReady(s);
    }

    @Override
    public void onExpandProperties(String s, String s1) {

    }

    @Override
    public void onBannerClosed(TellalinMRAIDViewLayout nexageMRAIDViewLayout) {
        Logger.i("banner closed!");
        if(mBannerListener!=null)   {
            mBannerListener.bannerExpandedOrResized(false);
            mBannerListener.bannerStateChanged("default");
        }
    }

    @Override
    public void fireError(String s) {
        mMraidBridge.fireError(s);
    }

    @Override
    public void onResizeProperties(String s, String s1) {

    }

    @Override
    public boolean isInfoPopupVisible() {
        // This is true only when the layout and its popup both exist and the popup is VISIBLE, so
        // a null at either step gives false.
        return  (tellalinMRAIDViewLayout!=null &&  tellalinMRAIDViewLayout.getTellalinInfoPopupView()!=null &&  tellalinMRAIDViewLayout.getTellalinInfoPopupView().getVisibility()==android.view.View.VISIBLE)?true:false;
    }

    @Override
    public void onBannerUnloaded(TellalinMRAIDViewLayout nexageMRAIDViewLayout) {
        if(mBannerListener!=null)   {
            mBannerListener.bannerUnLoaded();
        }
    }

    @Override
    public void fireStateChange(String s) {
        mMraidBridge.fireStateChange(s);
    }

    @Override
    public void onPageReady() {

    }

    @Override
    public void onBannerShown(TellalinMRAIDViewLayout nexageMRAIDViewLayout) {

    }

    @Override
    public void fireSizeChange(String s) {
        mMraidBridge.fireSizeChange(s);
    }

    @Override
    public void onPageLoaded() {

    }

    @Override
    public BannerState getBannerState() {
        return null;
    }

    @Override
    public void fireViewableChange(String s) {
        mMraidBridge.fireViewableChange(s);
    }

    @Override
    public void onPageFinished() {

    }

    @Override
    public void fireKeyboardChange(String s) {
        mMraidBridge.fireKeyboardChange(s);
    }

    @Override
    public void fireEvent(String s) {
        mMraidBridge.fireEvent(s);
    }

    @Override
    public void evaluateJs(String s) {
        // A null second argument is passed to the bridge's evaluateJs.
        mMraidBridge.evaluateJs(s, null);
    }

    @Override
    public void fireAudioVolume(String s) {
        mMraidBridge.fireAudioVolume(s);
    }

    @Override
    public void fireMediaEvent(String s) {
        mMraidBridge.fireMediaEvent(s);
    }
}
