/*
 * Bridges a host framework and the Tellalin SDK. process takes a function name and a params
 * string, decodes params where needed and calls the matching TellalinAds method. Loading the class
 * runs a static block that registers an in-game ad delegate and builds one shared ad delegate.
 * Each of that delegate's callbacks serialises its event to JSON and pushes it through
 * TellalinNativeExtension.notifyFramework under an event name. Banner calls share one static
 * container on TellalinBannerAdapter and, like several debugging calls, are posted to the
 * Activity's UI thread through runOnUiHelper.
 */
package com.tellalin.plugin.common;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.tellalin.TellalinAds;
import com.tellalin.plugin.TellalinNativeExtension;
import com.tellalin.sdk.banners.TellalinBannerView;

import org.json.JSONObject;

/**
 * Dispatches plugin calls to the Tellalin SDK and forwards its callbacks to the framework.
 */

public final class TellalinAdsAdapter {

    /**
     * Passed to every cacheAd and showAd call, so results for all screens arrive here and are told
     * apart only by screenId.
     */
    private static TellalinAds.TellalinAdDelegate adDelegate;

    static {
        // Runs before adDelegate is built, so the in-game delegate is registered as soon as the
        // class loads, even if no ad call is ever made.
        initDelegates();

        adDelegate = new TellalinAds.TellalinAdDelegate() {
            @Override
            public void adCachingResult(String screenId, boolean isSuccess, double reward, String errorMessage) {
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: adCachingResult: " + screenId + " " + errorMessage + " " + reward);
                try {
                    JSONObject json = new JSONObject();
                    json.put("SCREEN_ID", screenId);
                    // Flags and rewards are sent as strings: isSuccess true and reward 2.5 give
                    // "IS_SUCCESS":"true" and "REWARD":"2.5". A null errorMessage drops the
                    // ERROR_MESSAGE key instead of sending null.
                    json.put("IS_SUCCESS", isSuccess ? "true" : "false");
                    json.put("REWARD", Double.toString(reward));
                    json.put("ERROR_MESSAGE", errorMessage);
                    String returnValue = json.toString();
                    TellalinNativeExtension.notifyFramework("AdCachingResult", returnValue);
                } catch (Throwable e) {
                    TellalinAds.Debugging.printStackTrace("", e);
                }

            }

            @Override
            public void adDisplayedResult(String screenId, boolean isSuccess, String errorMessage) {
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: adDisplayedResult: " + screenId + " " + errorMessage);
                try {
                    JSONObject json = new JSONObject();
                    json.put("SCREEN_ID", screenId);
                    json.put("IS_SUCCESS", isSuccess ? "true" : "false");
                    json.put("ERROR_MESSAGE", errorMessage);
                    String returnValue = json.toString();
                    TellalinNativeExtension.notifyFramework("AdDisplayedResult", returnValue);
                } catch (Throwable e) {
                    TellalinAds.Debugging.printStackTrace("", e);
                }
            }

            @Override
            public void adClosed(String screenId, boolean isAdCompleted) {
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: adClosed: " + screenId + " " + isAdCompleted);
                try {
                    JSONObject json = new JSONObject();
                    json.put("SCREEN_ID", screenId);
                    json.put("AD_COMPLETED", isAdCompleted ? "true" : "false");
                    String returnValue = json.toString();
                    TellalinNativeExtension.notifyFramework("AdClosed", returnValue);
                } catch (Throwable e) {
                    TellalinAds.Debugging.printStackTrace("", e);
                }
            }

            @Override
            public void adClicked(String screenId) {
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: adClicked: " + screenId);
                try {
                    JSONObject json = new JSONObject();
                    json.put("SCREEN_ID", screenId);

                    String returnValue = json.toString();

                    TellalinNativeExtension.notifyFramework("AdClicked", returnValue);
                } catch (Throwable e) {
                    TellalinAds.Debugging.printStackTrace("", e);
                }
            }

            @Override
            public void adGratified(String screenId, double rewards) {
                TellalinAds.Debugging.log("[TELLALIN-JAVA]: adGratified: " + screenId + " " + rewards);
                try {
                    JSONObject json = new JSONObject();
                    json.put("SCREEN_ID", screenId);
                    // Only the screen id and reward are sent; rewards of 10.0 arrive as "10.0".
                    json.put("REWARD", Double.toString(rewards));
                    String returnValue = json.toString();
                    TellalinNativeExtension.notifyFramework("AdGratified", returnValue);
                } catch (Throwable e) {
                    TellalinAds.Debugging.printStackTrace("", e);
                }
            }
        };
    }

    /**
     * Wraps one action so that runOnUiHelper can post it to the UI thread.
     */
    public interface IUIHelperFunction {
        void execute();
    }

    /**
     * With a null activity the action never runs and only an error is logged; otherwise it runs
     * later on the UI thread, after process has returned.
     */
    static void runOnUiHelper(IUIHelperFunction func, Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    func.execute();
                }
            });
        } else {
            TellalinAds.Debugging.logError("activity not found!");
        }
    }

    public static void process(final String functionName, final String params, final Activity activity) {
        // Switching on a null functionName throws NullPointerException; an unknown name matches no
        // case and is ignored.
        switch (functionName) {
            case "setTellalinConfig":
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // A missing appId or securityKey becomes an empty string; a params string that
                    // is not JSON is logged and no config is set.
                    TellalinAds.setTellalinConfig(jsonObject.optString("appId", ""), jsonObject.optString("securityKey", ""), activity);
                } catch (Exception e) {
                    TellalinAds.Debugging.printStackTrace("", e);
                }
                break;
            case "setThirdPartyUserId":
                TellalinAds.setThirdPartyUserId(params);
                break;
            case "setAdPlayerViewConfig":
                TellalinAds.setAdPlayerViewConfig(Parsers.getAdViewConfigFromJSONString(params));
                break;
            case "setUserDetails":
                TellalinAds.setUserDetails(Parsers.getUserDetailsFromJSONString(params));
                break;
            case "setCallbackExtraParams":
                TellalinAds.setCallbackExtraParams(Parsers.getExtraParamsFromJSONString(params));
                break;
            case "cacheAd":
                // Here params is the screen id itself, not JSON, and results go to adDelegate.
                TellalinAds.cacheAd(params, adDelegate);
                break;
            case "showAd":
                // No container is passed here, unlike the banner cases below, which pass
                // bannerContainer.
                TellalinAds.showAd(params, adDelegate, null);
                break;
            case "Banner_loadBanner":
                runOnUiHelper(new IUIHelperFunction() {
                    @Override
                    public void execute() {
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String screenId = jsonObject.optString("screenId");
                            // A missing bannerPosition defaults to "", and parseInt("") throws
                            // NumberFormatException, so the catch logs it and no banner is
                            // created.
                            int bannerPosition = Integer.parseInt(jsonObject.optString("bannerPosition", ""));

                            // The previous banner is destroyed and released before a new container
                            // replaces it in the shared static field.
                            if (TellalinBannerAdapter.bannerContainer != null) {
                                TellalinAds.destroyBanner(TellalinBannerAdapter.bannerContainer);
                                TellalinBannerAdapter.bannerContainer = null;
                            }
                            TellalinBannerAdapter.bannerContainer = new TellalinBannerView(activity);
                            // The view is attached to the activity before showAd, so the SDK
                            // receives a container that is already in the view hierarchy.
                            activity.addContentView(TellalinBannerAdapter.bannerContainer, TellalinBannerAdapter.getLayoutParams(bannerPosition, activity));
                            TellalinAds.showAd(screenId, TellalinBannerAdapter.bannerAdDelegate, TellalinBannerAdapter.bannerContainer);
                        } catch (Exception e) {
                            TellalinAds.Debugging.printStackTrace("", e);
                        }
                    }
                }, activity);
                break;
            case "Banner_loadBannerWithRect":
                runOnUiHelper(new IUIHelperFunction() {
                    @Override
                    public void execute() {
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            String screenId = jsonObject.optString("screenId");
                            // RelativeLayout.LayoutParams takes width and height in pixels; a
                            // missing key yields "" and a NumberFormatException that is caught
                            // below.
                            int w = Integer.parseInt(jsonObject.optString("width"));
                            int h = Integer.parseInt(jsonObject.optString("height"));

                            if (TellalinBannerAdapter.bannerContainer != null) {
                                TellalinAds.destroyBanner(TellalinBannerAdapter.bannerContainer);
                                TellalinBannerAdapter.bannerContainer = null;
                            }
                            TellalinBannerAdapter.bannerContainer = new TellalinBannerView(activity);
                            // setX and setY take pixels, so an x of "12.5" places the view 12.5 px
                            // from the left.
                            TellalinBannerAdapter.bannerContainer.setX(Float.parseFloat(jsonObject.optString("x")));
                            TellalinBannerAdapter.bannerContainer.setY(Float.parseFloat(jsonObject.optString("y")));
                            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(w, h);
                            activity.addContentView(TellalinBannerAdapter.bannerContainer, parms);
                            TellalinAds.showAd(screenId, TellalinBannerAdapter.bannerAdDelegate, TellalinBannerAdapter.bannerContainer);
                        } catch (Exception e) {
                            TellalinAds.Debugging.printStackTrace("", e);
                        }
                    }
                }, activity);
                break;
            case "Banner_destroyBanner":
                // Unlike the load cases, this is not posted through runOnUiHelper and runs on the
                // calling thread.
                TellalinBannerAdapter.destroyBanner(activity);
                break;
            case "InGameAd_fetchAssets":
                TellalinAds.InGameAd.fetchAssets(params);
                break;
            case "InGameAd_trackFUClick":
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // optInt returns 0 when clickType is missing or not numeric.
                    TellalinAds.InGameAd.trackFUClick(jsonObject.optInt("clickType"), jsonObject.optString("assetType"));
                } catch (Exception e) {
                    TellalinAds.Debugging.printStackTrace("", e);
                }
                break;
            case "InGameAd_updateIGAData":
                TellalinAds.InGameAd.updateIGAData(params);
                break;
            case "Debugging_shouldDebug":
                // Boolean.parseBoolean returns true only for "true" in any letter case; every
                // other string, including null, passes false.
                TellalinAds.Debugging.shouldDebug(activity, Boolean.parseBoolean(params));
                break;
            case "Debugging_exportLog":
                runOnUiHelper(new IUIHelperFunction() {
                    @Override
                    public void execute() {
                        TellalinAds.Debugging.exportLog(activity);
                    }
                }, activity);

                break;
            case "Debugging_exportLogToCloud":
                runOnUiHelper(new IUIHelperFunction() {
                    @Override
                    public void execute() {
                        TellalinAds.Debugging.exportLogToCloud(activity);
                    }
                }, activity);

                break;
            case "Debugging_showToast":
                runOnUiHelper(new IUIHelperFunction() {
                    @Override
                    public void execute() {
                        TellalinAds.Debugging.showToast(activity, params);
                    }
                }, activity);

                break;
            case "Debugging_showLog":
                // params is logged as it is, with no JSON decoding.
                TellalinAds.Debugging.log(params);
                break;
            case "setDataAccessConsent":
                TellalinAds.setDataAccessConsent(Parsers.getConsentInfoFromJSONString(params));
                break;

        }
    }

    public static String getSDKVersion() {
        return TellalinAds.getSDKVersion();
    }
    /**
     * Answers synchronously from the SDK, with no UI-thread posting or delegate.
     */
    public static boolean isAdCached(String screenId) {
        return TellalinAds.isAdCached(screenId);
    }

    //Init IGA Delegates
    private static void initDelegates() {

        // Both callbacks ignore screenId and forward the extras string unchanged as the event
        // payload.
        TellalinAds.InGameAd.setDelegate(new TellalinAds.InGameAd.IGADelegate() {
            @Override
            public void igaAssetsReady(String screenId, String extras) {
                TellalinNativeExtension.notifyFramework("IGAAssetsReady", extras);
            }

            @Override
            public void igaAssetsFailed(String screenId, String extras) {
                TellalinNativeExtension.notifyFramework("IGAAssetsFailed", extras);
            }
        });
    }
}
