/*
 * Wraps a TellalinNativeAd as a MoPub video native ad, placing its media view during prepare and
 * registering itself in the static adMap under the ad's screen name. A successful prepare records
 * the parent layout and media view, fills adMap and reports an impression. clear empties the
 * MediaLayout or the layout, and destroy releases the Tellalin ad, detaches the media view and
 * drops the adMap entry. setTellalinNativeAd must run before prepare, because prepare adds nothing
 * while the ad is null or the object is invalidated.
 */
package com.mopub.mobileads;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MediaLayout;
import com.mopub.nativeads.VideoNativeAd;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;

import java.util.Collections;
import java.util.Hashtable;

/**
 * Video native ad that tracks its instances by the Tellalin screen id in the static adMap.
 */
public class TellalinMoPubVideoNativeAd extends VideoNativeAd implements BaseNativeAd.NativeEventListener {
    /**
     * adMap is shared across all instances; an instance's destroy removes only its own entry.
     */
    public static final Hashtable<String, TellalinMoPubVideoNativeAd> adMap = new Hashtable<>();

    public TellalinNativeAd tellalinNativeAd;

    /**
     * Set on a successful prepare; destroy detaches the media view only when this is non-null.
     */
    public RelativeLayout parent;

    private View mediaView;

    /**
     * Starts without an ad; setTellalinNativeAd supplies it and registers the event listener.
     */
    public TellalinMoPubVideoNativeAd() {
        Log.d("TellalinMoPubWrapperNative", "create ad");
    }

    /**
     * Hashtable.put replaces any earlier instance under the same screen name and throws on a null
     * name; each successful prepare also reports an impression here.
     */
    private void setMap() {
        adMap.put(tellalinNativeAd.getAdConfig().screenName, this);
        onAdImpressed();
    }

    public void setTellalinNativeAd(final TellalinNativeAd tellalinNativeAd) {
        this.tellalinNativeAd = tellalinNativeAd;
        setNativeEventListener(this);
    }

    @Override
    public void prepare(final View view) {
        super.prepare(view);
        Log.d("TellalinMoPubWrapperNative", "prepare");

        if (view instanceof RelativeLayout) {
            boolean isAdded = false;
            int count = ((RelativeLayout) view).getChildCount();
            for (int i = 0; i < count; ++i) {
                View v = ((RelativeLayout) view).getChildAt(i);
                if (v instanceof MediaLayout) {
                    MediaLayout mediaLayout = (MediaLayout) v;
                    mediaLayout.removeAllViews();
                    // An invalidated or ad-less object wipes every child of the layout, not just
                    // the MediaLayout.
                    if (!isInvalidated() && tellalinNativeAd != null) {
                        isAdded = true;
                        mediaView = tellalinNativeAd.getMediaView(view.getContext());
                        mediaLayout.addView(mediaView);
                        parent = (RelativeLayout) view;
                        setMap();
                    } else {
                        ((RelativeLayout) view).removeAllViews();
                    }
                    // Returns after the first MediaLayout either way, so any later MediaLayout is
                    // ignored.
                    return;
                }
            }

            // Reached only when no direct child is a MediaLayout; the media view then goes
            // straight into the layout.
            if (!isAdded) {
                RelativeLayout relativeLayout = (RelativeLayout) view;
                if (!isInvalidated() && tellalinNativeAd != null) {
                    mediaView = tellalinNativeAd.getMediaView(view.getContext());
                    relativeLayout.addView(mediaView);
                    parent = relativeLayout;
                    setMap();
                }
            }
        } else {
            Log.e("TellalinMoPubWrapperNative", "Could not find parent container");
        }
    }

    @Override
    public void render(final MediaLayout mediaLayout) {
        super.render(mediaLayout);
        Log.d("TellalinMoPubWrapperNative", "render");
    }

    @Override
    public void clear(final View view) {
        super.clear(view);

        Log.d("TellalinMoPubWrapperNative", "clear");
        // Empties the first MediaLayout child if there is one; otherwise it removes every child of
        // the layout, including views this ad did not add.
        if (view instanceof RelativeLayout) {
            int count = ((RelativeLayout) view).getChildCount();
            for (int i = 0; i < count; ++i) {
                View v = ((RelativeLayout) view).getChildAt(i);
                if (v instanceof MediaLayout) {
                    MediaLayout mediaLayout = (MediaLayout) v;
                    mediaLayout.removeAllViews();
                    return;
                }
            }

            ((RelativeLayout) view).removeAllViews();
        } else {
            Log.e("TellalinMoPubWrapperNative", "Could not find parent container");
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        Log.d("TellalinMoPubWrapperNative", "destroy");
        // A second destroy skips this release, and the map removal then finds nothing.
        if (tellalinNativeAd != null) {
            tellalinNativeAd.destroy();
        }

        if (parent != null && mediaView != null && mediaView.getParent() instanceof ViewGroup) {
            // Removes only the media view added by this ad's last successful prepare.
            ((ViewGroup) mediaView.getParent()).removeView(mediaView);
        }

        tellalinNativeAd = null;
        // Removal is by value: if a later ad took over screen "home", that entry survives this
        // call.
        adMap.values().removeAll(Collections.singleton(this));
    }

    @Override
    public void onAdImpressed() {
        Log.d("TellalinMoPubWrapperNative", "onAdImpressed");
        // Also fired through setMap on each successful prepare, so every re-prepare reports
        // another impression.
        notifyAdImpressed();
    }

    @Override
    public void onAdClicked() {
        Log.d("TellalinMoPubWrapperNative", "handleClick");
    }

    /**
     * Playback state changes and errors are only logged.
     */
    public void onStateChanged(final boolean playWhenReady, final int playbackState) {
        Log.e("TellalinMoPubWrapperNative", "onStateChanged playWhenReady " + playWhenReady + " playbackState " + playbackState);
    }

    public void onError(final Exception e) {
        Log.e("TellalinMoPubWrapperNative", "error", e);
    }
}
