/*
 * Places one ad banner view over the host activity's content when the framework side asks, and
 * reports back whether it was shown. loadBanner and loadBannerWithRect each parse a JSON string,
 * destroy any banner already held in bannerContainer, add a fresh view to the activity and ask the
 * SDK to fill it; destroyBanner releases the held one. All three do their view work inside
 * TellalinAdsAdapter.runOnUiHelper callbacks, and bannerContainer is the only state they share.
 * bannerAdDelegate turns a display result into a BannerLoaded or BannerLoadFailed event for the
 * framework.
 */
package com.tellalin.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tellalin.TellalinAds;
import com.tellalin.plugin.TellalinNativeExtension;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.debugging.Logger;

import org.json.JSONObject;

/**
 * Keeps one Tellalin banner over the host activity's content, driven by JSON requests. All view work
 * runs through TellalinAdsAdapter.runOnUiHelper.
 */
class TellalinBannerAdapter {
    /**
     * Banner size in dp, a fixed 320 by 50 slot; getLayoutParams converts both to pixels for the
     * current screen before use.
     */
    private static final int BANNER_WIDTH = 320;
    private static final int BANNER_HEIGHT = 50;

    /**
     * The one banner currently attached, or null. Each load destroys the previous one before
     * replacing it, so at most one view is tracked at a time, and it is only read or written
     * inside runOnUiHelper callbacks.
     */
    static TellalinBannerView bannerContainer = null;

    /**
     * Tells the framework whether the banner was shown: BannerLoaded or BannerLoadFailed, each with
     * SCREEN_ID and ERROR_MESSAGE. Other callbacks are ignored.
     */
    static TellalinAds.BannerAdDelegate bannerAdDelegate = new TellalinAds.BannerAdDelegate() {
        @Override
        public void adDisplayedResult(String screenId, boolean isSuccess, String errorMessage) {
            try {
                JSONObject json = new JSONObject();
                json.put("SCREEN_ID", screenId);
                json.put("ERROR_MESSAGE", errorMessage);
                // isSuccess alone picks the event name, and the payload has the same two keys
                // either way, e.g. {"SCREEN_ID":"main","ERROR_MESSAGE":"..."}; org.json drops a
                // key whose value is null, so a call with a null message sends only SCREEN_ID.
                TellalinNativeExtension.notifyFramework(isSuccess ? TellalinToFrameworkEvents.BANNER_LOADED : TellalinToFrameworkEvents.BANNER_LOAD_FAILED, json.toString());
            } catch (Throwable e) {
                // Catching Throwable keeps a failure while building or sending the event from
                // propagating to whoever invoked this callback.
                Logger.printStackTrace(e);
            }
        }

        // The caching, close, click, reward and expand/collapse/resize callbacks are empty, so
        // only the display result reaches the framework.
        @Override
        public void adCachingResult(String screenId, boolean isSuccess, double reward, String errorMessage) {
        }

        @Override
        public void adClosed(String screenId, boolean isAdCompleted) {
        }

        @Override
        public void adClicked(String screenId) {
        }

        @Override
        public void adGratified(String screenId, double reward) {
        }

        @Override
        public void bannerExpanded(String screenId) {
        }

        @Override
        public void bannerCollapsed(String screenId) {
        }

        @Override
        public void bannerResized(String screenId) {
        }
    };

    /**
     * Expects {"screenName": ..., "bannerPosition": "1" to "9"}; the position arrives as a string,
     * is parsed as an int and is mapped to a gravity by getLayoutParams.
     */
    public static void loadBanner(final String jsonString, final Activity activity) {
        TellalinAdsAdapter.runOnUiHelper(new TellalinAdsAdapter.IUIHelperFunction() {
            @Override
            public void execute() {
                try {
                    Logger.d("loadBanner method called");
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String screenName = jsonObject.optString("screenName");
                    // optString returns "" for a missing key, and Integer.parseInt then throws
                    // NumberFormatException; the catch logs it, and because this happens before
                    // the old banner is destroyed, the current banner stays.
                    int bannerPos = Integer.parseInt(jsonObject.optString("bannerPosition"));

                    // Nulling right after destroy means that if building the replacement throws,
                    // bannerContainer is left null rather than pointing at a destroyed view.
                    if (bannerContainer != null) {
                        TellalinAds.Banner.destroy(bannerContainer);
                        bannerContainer = null;
                    }

                    bannerContainer = new TellalinBannerView(activity);
                    // addContentView layers the banner on top of the activity's existing content
                    // instead of replacing it, and the gravity from getLayoutParams places it
                    // within that layer.
                    activity.addContentView(bannerContainer, getLayoutParams(bannerPos, activity));
                    // The load is requested only after the view is in the hierarchy.
                    TellalinAds.Banner.loadBanner(screenName, bannerContainer);
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        }, activity);

    }

    /**
     * Expects screenName plus width, height, x and y as numeric strings. Unlike loadBanner, width
     * and height are used as raw pixels with no dp conversion, and x and y are set as offsets on
     * the view itself.
     */
    public static void loadBannerWithRect(final String jsonString, final Activity activity) {
        TellalinAdsAdapter.runOnUiHelper(new TellalinAdsAdapter.IUIHelperFunction() {
            @Override
            public void execute() {
                try {
                    Logger.d("loadBannerRect method called");
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String screenName = jsonObject.optString("screenName");
                    // Width and height are parsed before the old banner is touched, so a missing
                    // or non-integer value aborts with the current banner intact; x and y, e.g.
                    // "12.5", are parsed only after the old one is destroyed.
                    int width = Integer.parseInt(jsonObject.optString("width"));
                    int height = Integer.parseInt(jsonObject.optString("height"));

                    if (bannerContainer != null) {
                        TellalinAds.Banner.destroy(bannerContainer);
                        bannerContainer = null;
                    }
                    bannerContainer = new TellalinBannerView(activity);
                    bannerContainer.setX(Float.parseFloat(jsonObject.optString("x")));
                    bannerContainer.setY(Float.parseFloat(jsonObject.optString("y")));

                    // addContentView accepts any ViewGroup.LayoutParams, and only width and height
                    // are set on this one.
                    activity.addContentView(bannerContainer, new RelativeLayout.LayoutParams(width, height));
                    TellalinAds.Banner.loadBanner(screenName, bannerContainer);
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        }, activity);

    }

    /**
     * Releases the current banner through the SDK if one is held; with nothing loaded it does
     * nothing.
     */
    public static void destroyBanner(final Activity activity) {
        TellalinAdsAdapter.runOnUiHelper(new TellalinAdsAdapter.IUIHelperFunction() {
            @Override
            public void execute() {
                try {
                    if (bannerContainer != null) {
                        TellalinAds.Banner.destroy(bannerContainer);
                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        }, activity);

    }

    /**
     * Sizes the view as 320x50 dp in pixels and picks gravity from a 1 to 9 grid read row by row:
     * 1 to 3 top, 4 to 6 middle, 7 to 9 bottom, each left, center, right. For example 8 gives
     * BOTTOM|CENTER, centering the banner along the bottom edge.
     */
    static FrameLayout.LayoutParams getLayoutParams(int bannerPos, final Activity activity) {
        FrameLayout.LayoutParams rlParams = new FrameLayout.LayoutParams(dpToPx(activity, BANNER_WIDTH), dpToPx(activity, BANNER_HEIGHT));
        switch (bannerPos) {
            case BannerPosition.TOP_LEFT: {
                Logger.d("[TELLALIN-JAVA]: BannerPosition.TOP_LEFT");
                rlParams.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            }

            case BannerPosition.TOP_CENTER: {
                Logger.d("[TELLALIN-JAVA]: BannerPosition.TOP_CENTER");
                rlParams.gravity = Gravity.TOP | Gravity.CENTER;
                break;
            }

            case BannerPosition.TOP_RIGHT: {
                Logger.d("[TELLALIN-JAVA]: BannerPosition.TOP_RIGHT");
                rlParams.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            }

            case BannerPosition.MIDDLE_LEFT: {
                Logger.d("[TELLALIN-JAVA]: BannerPosition.MIDDLE_LEFT");
                rlParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            }

            case BannerPosition.MIDDLE_CENTER: {
                Logger.d("[TELLALIN-JAVA]: BannerPosition.MIDDLE_CENTER");
                rlParams.gravity = Gravity.CENTER;
                break;
            }

            case BannerPosition.MIDDLE_RIGHT: {
                Logger.d("[TELLALIN-JAVA]: BannerPosition.MIDDLE_RIGHT");
                rlParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            }

            case BannerPosition.BOTTOM_LEFT: {
                Logger.d("[TELLALIN-JAVA]: BannerPosition.BOTTOM_LEFT");
                rlParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            }

            case BannerPosition.BOTTOM_CENTER: {
                Logger.d("[TELLALIN-JAVA]: BannerPosition.BOTTOM_CENTER");
                rlParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                break;
            }

            case BannerPosition.BOTTOM_RIGHT: {
                Logger.d("[TELLALIN-JAVA]: BannerPosition.BOTTOM_RIGHT");
                rlParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            }

            // Any value outside 1 to 9, such as 0 or 10, lands here and the banner is pinned to
            // the top-left corner.
            default: {
                Logger.d("[TELLALIN-JAVA]: Did not find any matching request for banner position so setting to TOP_CENTER");
                rlParams.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            }
        }
        return rlParams;
    }

    /**
     * applyDimension multiplies dp by the display density, the cast truncates, and results under
     * one pixel are raised to 1. For example 50 dp at density 1.5 gives 75 px, 320 dp at 2.0 gives
     * 640 px, and 0 dp gives 1 px rather than a zero-size view.
     */
    private static int dpToPx(DisplayMetrics metrics, int dp) {
        float nPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, metrics);
        if (nPx < 1.0F) {
            nPx = 1.0F;
        }
        return (int)nPx;
    }

    /**
     * Reads the default display's metrics through the window service ("window" is the value of
     * Context.WINDOW_SERVICE) and hands them to the metrics overload.
     */
    private static int dpToPx(Context context, int dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService("window");
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return dpToPx(metrics, dp);
    }

    /**
     * Codes expected in the bannerPosition field; callers send these numbers, so changing one
     * changes the input the adapter accepts.
     */
    static class BannerPosition {
        static final int TOP_LEFT = 1;
        static final int TOP_CENTER = 2;
        static final int TOP_RIGHT = 3;
        static final int MIDDLE_LEFT = 4;
        static final int MIDDLE_CENTER = 5;
        static final int MIDDLE_RIGHT = 6;
        static final int BOTTOM_LEFT = 7;
        static final int BOTTOM_CENTER = 8;
        static final int BOTTOM_RIGHT = 9;
    }
}
