/*
 * Bridges a MoPub banner request to the Tellalin SDK. loadBanner checks for an Activity context
 * and the app ID and key in the server extras, then configures the SDK. It builds a
 * TellalinBannerView sized from MoPub's local extras, runs the GDPR steps and calls
 * TellalinAds.showAd with itself as delegate. The SDK answers through adDisplayedResult, which
 * reports loaded or failed to the stored MoPub listener, and its click, expand, collapse and
 * resize callbacks are forwarded to that listener. callbackSent limits the loaded report to one
 * per request, and onInvalidate releases the view.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.banners.TellalinBannerView;

import java.util.Map;

public class TellalinMoPubCustomBanner extends CustomEventBanner implements TellalinAds.BannerAdDelegate {

    public final String TAG = "TellalinMoPubWrapperBanner";
    public TellalinBannerView tellalinBannerView;
    public CustomEventBannerListener customEventBannerListener;
    /**
     * isDebug gates the info logging in every callback and is recomputed on each load.
     * callbackSent is cleared just before each showAd call, so each request produces at most one
     * loaded report.
     */
    public boolean isDebug = true,callbackSent = false;


    @Override
    public void loadBanner(final Context context, final CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        try{

            if(MoPubWrapper.isTellalinSDKAvailable()){
                if(!MoPubWrapper.isTellalinSDKVersionCompatible()){
                    Log.e(TAG, "Tellalin MoPub Adapter version mismatch. Adapter may not work properly.");
                }

                // An Activity is required because setTellalinConfig takes one; the cast further
                // down relies on this check.
                if (!(context instanceof Activity)) {
                    Log.e(TAG, " Invalid Activity context, Abort request");
                    customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return;
                }


                String appID = "";
                String secKey = "";
                // When either key is missing, both values stay empty and the next check aborts the
                // request.
                if(MoPubWrapper.extrasAreValid(serverExtras)){
                    appID = serverExtras.get("TELLALIN_APP_ID");
                    secKey = serverExtras.get("TELLALIN_SEC_KEY");
                }

                if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(secKey)) {
                    Log.e(TAG, " Invalid Tellalin app details. Abort request");
                    if (customEventBannerListener != null)
                        customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return;
                }

                appID = appID.trim();
                secKey = secKey.trim();
                String userID="";
                if(serverExtras.containsKey("TELLALIN_THIRD_PARTY_USERID")){
                    userID = serverExtras.get("TELLALIN_THIRD_PARTY_USERID");
                }
                // An absent or empty user ID falls back to a fixed default, which is then trimmed.
                userID = TextUtils.isEmpty(userID)?"12345":userID;
                userID = userID.trim();

                String dummy="";
                if(serverExtras.containsKey("TELLALIN_DEBUG")){
                    dummy = serverExtras.get("TELLALIN_DEBUG");
                }

                // Debug logging is on unless TELLALIN_DEBUG is given and is something other than
                // "true".
                dummy =  TextUtils.isEmpty(dummy)?"true":dummy;
                isDebug =dummy.trim().equalsIgnoreCase("true");


                String screenName = "";
                if (serverExtras.containsKey("SCREEN")) {
                    screenName = serverExtras.get("SCREEN");

                }
                // A missing or empty SCREEN extra falls back to the screen name "Default".
                if (TextUtils.isEmpty(screenName)) {
                    screenName = "Default";
                }


                // The listener is stored before any SDK call, so the delegate callbacks have
                // somewhere to report.
                this.customEventBannerListener = customEventBannerListener;
                TellalinAds.setTellalinConfig(appID, secKey, (Activity)context);
                TellalinAds.setThirdPartyUserId(userID);
                TellalinAds.Debugging.shouldDebug(context, isDebug);
                Log.d(TAG, " loadBanner ");

                // -1 is RelativeLayout.LayoutParams.MATCH_PARENT, so the width fills the parent
                // unless MoPub supplies one. The height defaults to 50 dp.
                int width = -1;
                int height = 50;

                // A null localExtras, or a value that is not an Integer, throws here. The throw is
                // caught so the default size stays and the load continues.
                try {
                    if (localExtras.containsKey("com_mopub_ad_width")) {
                        width = (int) localExtras.get("com_mopub_ad_width");
                    }
                } catch (Throwable e) {
                    Log.e(TAG, " failed to parse width ");
                }

                try {
                    if (localExtras.containsKey("com_mopub_ad_height")) {
                        height = (int) localExtras.get("com_mopub_ad_height");
                    }
                } catch (Throwable e) {
                    Log.e(TAG, " failed to parse height ");
                }

                // Converts dp to pixels with rounding. For example, 50 dp at density 2.75 gives
                // (int)(137.5 + 0.5) = 138. The > 0 checks leave -1 (MATCH_PARENT) unscaled.
                float density = context.getResources().getDisplayMetrics().density;
                if (width > 0)
                    width = (int) (width * density + 0.5f);
                if (height > 0)
                    height = (int) (height * density + 0.5f);

                tellalinBannerView = new TellalinBannerView(context);
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
                tellalinBannerView.setLayoutParams(p);
                callbackSent=false;
                // initGDPR must come before setGDPR so the flag reflects this request's extras.
                MoPubWrapper.initGDPR(serverExtras);
                MoPubWrapper.setGDPR();
                // The result arrives later through adDisplayedResult, not as a return value.
                TellalinAds.showAd(screenName, this, tellalinBannerView);


                return;
            }

            // Reached only when the SDK-available check returns false.
            if (customEventBannerListener != null)
                customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);


        }catch (Throwable e){

            // An exception anywhere in setup, such as a null serverExtras map, is reported as a
            // configuration error.
            Log.e(TAG, "Failed to load banner", e);

            if (customEventBannerListener != null)
                customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);


        }
    }

    @Override
    public void onInvalidate() {

        if (isDebug)
            Log.i(TAG, " Destroy banner ad");

        // The null check makes repeated invalidation harmless. Clearing the field drops the
        // adapter's reference to the view.
        if (tellalinBannerView != null) {
            TellalinAds.destroyBanner(tellalinBannerView);
            tellalinBannerView = null;
        }

    }

    @Override
    public void adClicked(String adID) {

        if (isDebug)
            Log.i(TAG, "bannerClicked " + adID);

        customEventBannerListener.onBannerClicked();

    }

    @Override
    public void bannerExpanded(String adID) {

        if (isDebug)
            Log.i(TAG, "bannerExpanded " );

        customEventBannerListener.onBannerExpanded();
    }

    @Override
    public void bannerCollapsed(String adID) {

        if (isDebug)
            Log.i(TAG, "bannerCollapsed " );

        customEventBannerListener.onBannerCollapsed();
    }

    /**
     * MoPub's banner listener has no counterpart for closing, gratification or caching events, so
     * they are ignored.
     */
    @Override
    public void adClosed(String offerid,boolean isCompleted) {

    }

    @Override
    public void adGratified(String offerid,double points) {

    }

    @Override
    public void adCachingResult(String offerId, boolean isSuccess, double gratificationValue, String error) {

    }

    @Override
    public void adDisplayedResult(String offerId, boolean isSuccess, String error) {
        if (isDebug)
            Log.i(TAG, isSuccess?"bannerLoaded ":"bannerLoadFailed "+error);


        // A failure is reported as NO_FILL on every failed display, whereas callbackSent limits
        // success to one report.
        if(isSuccess) {

            // report the load only once per request
            if(!callbackSent) {
                customEventBannerListener.onBannerLoaded(tellalinBannerView);
                callbackSent=true;
            }
        }
        else
            customEventBannerListener.onBannerFailed(MoPubErrorCode.NO_FILL);


    }

    @Override
    public void bannerResized(String offerId) {

        if (isDebug)
            Log.i(TAG, "bannerResized " );
        // A resize is passed to MoPub as an expansion.
        customEventBannerListener.onBannerExpanded();
    }
}
