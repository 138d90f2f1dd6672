package com.greedygame.android.core.campaign.unit;

import com.greedygame.android.core.campaign.config.FrameConfiguration;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The "data" of a campaign asset: {"unit_id", "url" (the unit's image), "content" (what the image
 * shows, e.g. "image/png"), "frame" (optional engagement window, see FrameConfiguration)}.
 */
public class UnitConfig {

    private final String unitId;
    private URL url;
    private final String content;
    private final FrameConfiguration frameConfiguration;

    public UnitConfig(JSONObject data) {
        unitId = data.optString("unit_id");
        try {
            url = new URL(data.optString("url"));
        } catch (MalformedURLException e) {
            url = null;
        }
        content = data.isNull("content") ? null : data.optString("content");
        frameConfiguration = FrameConfiguration.from(data.optJSONObject("frame"));
    }

    /**
     * A unit needs its id and a well-formed url.
     */
    public boolean isValid() {
        return unitId.length() > 0 && url != null;
    }

    public String getUnitId() {
        return unitId;
    }

    public URL getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public FrameConfiguration getFrameConfiguration() {
        return frameConfiguration;
    }
}
