/*
 * Holds a private copy of the given web view list and applies JavaScript evaluation or pausing to
 * each non-null view in list order.
 */
package com.tellalin.nexagemraid.webview;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The web views of one MRAID creative.
 */
public class MraidWebViews {
    private final List<WebView> webViews;

    public MraidWebViews(Context context, List<WebView> webViews) {
        // Copying means later changes to the caller's list do not change which views are used.
        this.webViews = new ArrayList<>(webViews);
    }

    public void evaluate(String js, ValueCallback<String> callback) {
        // The same callback goes to every view, so it can run once per view.
        for (WebView w : webViews) if (w != null) w.evaluateJavascript(js, callback);
    }

    public void pause() {
        for (WebView w : webViews) if (w != null) w.onPause();
    }
}
