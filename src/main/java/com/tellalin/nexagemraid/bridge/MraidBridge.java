/*
 * Turns named MRAID events into JavaScript calls run in every web view of the creative. Each fire
 * method goes through the private fire, which quotes the value with JSONObject.quote. The call is
 * guarded on window.mraid, so a page without the MRAID object skips it instead of raising an
 * error.
 */
package com.tellalin.nexagemraid.bridge;

import android.content.Context;
import android.webkit.ValueCallback;

import com.tellalin.nexagemraid.webview.MraidWebViews;

import org.json.JSONObject;

/**
 * Passes MRAID events into the creative: each fire call runs mraid.fire&lt;Event&gt;(value) in its
 * web views.
 */
public class MraidBridge {
    private final MraidWebViews webViews;

    /**
     * The context is not kept.
     */
    public MraidBridge(Context context, MraidWebViews webViews) {
        this.webViews = webViews;
    }

    public void pause() {
        webViews.pause();
    }

    public void injectScript(String script) {
        // Runs the script without collecting its result.
        evaluateJs(script, null);
    }

    public void evaluateJs(String js, ValueCallback<String> callback) {
        webViews.evaluate(js, callback);
    }

    private void fire(String event, String value) {
        // Example: fireStateChange("expanded") runs window.mraid &&
        // mraid.fireStateChange("expanded"); quoting escapes any quotes or backslashes inside the
        // value.
        evaluateJs("window.mraid && mraid.fire" + event + "(" + JSONObject.quote(value) + ");", null);
    }

    public void fireReady(String s) {
        fire("Ready", s);
    }

    public void fireError(String s) {
        fire("Error", s);
    }

    public void fireStateChange(String s) {
        fire("StateChange", s);
    }

    public void fireSizeChange(String s) {
        fire("SizeChange", s);
    }

    public void fireViewableChange(String s) {
        fire("ViewableChange", s);
    }

    public void fireKeyboardChange(String s) {
        fire("KeyboardChange", s);
    }

    public void fireEvent(String s) {
        fire("Event", s);
    }

    public void fireAudioVolume(String s) {
        fire("AudioVolume", s);
    }

    public void fireMediaEvent(String s) {
        fire("MediaEvent", s);
    }
}
