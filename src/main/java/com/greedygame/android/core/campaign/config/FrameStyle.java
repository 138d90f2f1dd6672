package com.greedygame.android.core.campaign.config;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Look of an engagement window: "opacity" of the backdrop (0 to 1, default 0.8) and whether a tap
 * on the backdrop closes it ("closeable", default false).
 */
public class FrameStyle implements Serializable {

    private final float opacity;
    private final boolean closeable;

    FrameStyle(JSONObject style) {
        opacity = style == null ? 0.8f : (float) style.optDouble("opacity", 0.8);
        closeable = style != null && style.optBoolean("closeable", false);
    }

    public float getOpacity() {
        return opacity;
    }

    public boolean isCloseable() {
        return closeable;
    }
}
