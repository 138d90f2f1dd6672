/*
 * Wraps a TellalinNativeAd as a MoPub static native ad whose rendering work is inserting the
 * Tellalin media view. prepare puts that view into the first MediaLayout child of a
 * RelativeLayout, or appends it to the layout itself, and remembers it so clear can detach it,
 * while destroy releases the Tellalin ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MediaLayout;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;

/**
 * Static native ad that places the Tellalin media view inside the rendered layout.
 */
public class TellalinMoPubNativeAd extends BaseNativeAd implements BaseNativeAd.NativeEventListener {
    public final Context context;
    public TellalinNativeAd tellalinNativeAd;
    /**
     * The view last added by prepare; clear detaches it from whatever parent holds it.
     */
    private View mediaView;

    public TellalinMoPubNativeAd(final Context context, final TellalinNativeAd tellalinNativeAd) {
        this.tellalinNativeAd = tellalinNativeAd;
        this.context = context;
        // Registers itself for impression and click events, which only log.
        setNativeEventListener(this);
    }

    @Override
    public void prepare(final View view) {
        // Only direct children of a RelativeLayout are searched; a nested MediaLayout is not
        // found, and any other view type gets no media.
        if (view instanceof RelativeLayout) {
            boolean isAdded = false;
            int count = ((RelativeLayout) view).getChildCount();
            for (int i = 0; i < count; ++i) {
                View v = ((RelativeLayout) view).getChildAt(i);
                if (v instanceof MediaLayout) {
                    MediaLayout mediaLayout = (MediaLayout) v;
                    // Existing children are removed first, so repeated prepare calls leave a
                    // single media view in the MediaLayout.
                    mediaLayout.removeAllViews();
                    // Calling this after destroy has set tellalinNativeAd to null throws a
                    // NullPointerException.
                    mediaView = tellalinNativeAd.getMediaView(context);
                    mediaLayout.addView(mediaView);
                    isAdded = true;
                    break;
                }
            }

            // With no MediaLayout child, the media view is appended as the layout's last child.
            if (!isAdded) {
                RelativeLayout relativeLayout = (RelativeLayout) view;
                mediaView = tellalinNativeAd.getMediaView(context);
                relativeLayout.addView(mediaView);
            }
        } else {
            Log.e("TellalinMoPubVideoNativeAd", "Could not find parent container");
        }
    }

    @Override
    public void clear(final View view) {
        Log.d("TellalinMoPubWrapperNative", "clear");

        // Clear only detaches the media view added by prepare; the Tellalin ad is kept so it can
        // be prepared again.
        if (mediaView != null && mediaView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mediaView.getParent()).removeView(mediaView);
        }
    }

    @Override
    public void destroy() {
        Log.d("TellalinMoPubWrapperNative", "destroy");

        // The null check makes a second destroy do nothing.
        if (tellalinNativeAd != null) {
            tellalinNativeAd.destroy();
            tellalinNativeAd = null;
        }
    }

    @Override
    public void onAdImpressed() {
        Log.d("TellalinMoPubWrapperNative", "onAdImpressed");
    }

    @Override
    public void onAdClicked() {
        Log.d("TellalinMoPubWrapperNative", "handleClick");
    }
}
