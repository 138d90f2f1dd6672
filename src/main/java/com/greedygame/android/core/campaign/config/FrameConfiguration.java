/*
 * Parses a unit's frame JSON into an immutable, serialisable value; only the types "web" and
 * "video" produce an object, matched exactly and case-sensitively.
 */
package com.greedygame.android.core.campaign.config;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A unit's engagement window: {"type": "web"|"video", "url", "style": {FrameStyle}}.
 */
public class FrameConfiguration implements Serializable {

    public enum FrameType { WEB, VIDEO }

    private final FrameType frameType;
    private final String url;
    private final FrameStyle style;

    private FrameConfiguration(FrameType frameType, JSONObject frame) {
        this.frameType = frameType;
        // optString returns an empty string when "url" is missing, so url is never null.
        this.url = frame.optString("url");
        // The "style" object may be absent, in which case FrameStyle receives null.
        this.style = new FrameStyle(frame.optJSONObject("style"));
    }

    /**
     * Null without a frame or with an unknown type.
     */
    public static FrameConfiguration from(JSONObject frame) {
        if (frame == null) return null;
        String type = frame.optString("type");
        if ("web".equals(type)) return new FrameConfiguration(FrameType.WEB, frame);
        if ("video".equals(type)) return new FrameConfiguration(FrameType.VIDEO, frame);
        return null;
    }

    public FrameType getFrameType() {
        return frameType;
    }

    public String getUrl() {
        return url;
    }

    public FrameStyle getStyle() {
        return style;
    }
}
