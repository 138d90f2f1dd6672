/*
 * Abstract FrameLayout base that keeps the context it was built with and an isAttached flag, and
 * leaves player teardown, access to the player layout, pausing on scroll and listener setup to its
 * subclasses.
 */
package a.a.e.t;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tellalin.sdk.pokktnativead.TellalinNativeAdLayout;

/**
 * Base of the native media layout: the host context and whether a player was added.
 */
public abstract class NativeAdLayoutBase extends FrameLayout {
    protected Context context;
    /**
     * Starts false and is never changed in this class.
     */
    public boolean isAttached = false;

    public NativeAdLayoutBase(Context context) {
        super(context);
        this.context = context;
    }

    public NativeAdLayoutBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public abstract void destroyPlayer();

    public abstract TellalinNativeAdLayout getPlayerLayout();

    public abstract void setPausedDueToScroll(boolean paused);

    public abstract void setScrollListener();

    public abstract void setTouchListener();
}
